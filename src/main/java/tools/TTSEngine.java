/*
 * Tracks the speech engine's life in a small state machine. The constructor moves it to init, the
 * engine's callback onInit settles it on ready or failed, and shutdown closes it. Each speaking
 * call checks for ready first and returns ERROR or false otherwise. Only setLanguage may block: it
 * waits on this object's monitor, which onInit and shutdown release with notifyAll.
 */
package tools;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * Wraps TextToSpeech: tracks whether the engine is usable, selects a language by dictionary code
 * ("en_US") and marks the ends of a spoken sequence with the utterance ids "first", "last" and
 * "oneshot".
 */
public final class TTSEngine {
    public enum TtsState {
        closed,     // never started or shut down
        init,       // waiting for the engine to answer
        ready,
        failed      // the engine could not be started
    }

    /** How long a background thread waits for the engine to finish starting, in ms. */
    private static final long INIT_WAIT = 5000L;

    /**
     * Null when construction threw; each use checks either for null or for the ready state.
     */
    private final TextToSpeech tts;
    /**
     * Volatile because speak and getState read it without the lock, while onInit and shutdown
     * write it under the lock.
     */
    private volatile TtsState state;
    /** The dictionary code last set, or null; it saves asking the engine again. */
    private volatile String language;

    public TTSEngine(Context context, UtteranceProgressListener listener) {
        TextToSpeech engine = null;
        // Must be set before the engine is created, because onInit only acts while the state is
        // init.
        state = TtsState.init;
        try {
            engine = new TextToSpeech(context, this::onInit);
            if (listener != null)
                engine.setOnUtteranceProgressListener(listener);
        } catch (RuntimeException e) {
            Log.w("TTSEngine", "cannot start TextToSpeech", e);
            state = TtsState.failed;
        }
        tts = engine;
    }

    private synchronized void onInit(int status) {
        // A late answer after shutdown leaves the engine closed.
        if (state == TtsState.init)
            state = (status == TextToSpeech.SUCCESS) ? TtsState.ready : TtsState.failed;
        notifyAll();
    }

    public TtsState getState() {
        return state;
    }

    /**
     * Off the main thread this waits a little for the engine to start; on the main thread, where
     * the answer arrives, it does not wait. "pt_BR" gives the locale pt-BR, "en" gives en.
     */
    public synchronized boolean setLanguage(String dictCode) {
        // Waiting happens only while the state is init; wait releases the monitor, so onInit or
        // shutdown can enter and end the wait.
        if (state == TtsState.init && Looper.myLooper() != Looper.getMainLooper()) {
            long end = System.currentTimeMillis() + INIT_WAIT;
            try {
                // left is recomputed from the deadline after every wake-up, so spurious wake-ups
                // never stretch the 5000 ms limit. If the limit passes while the state is still
                // init, the check below makes the call fail.
                for (long left = INIT_WAIT; state == TtsState.init && left > 0; left = end - System.currentTimeMillis())
                    wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        if (state != TtsState.ready || dictCode == null)
            return false;
        if (dictCode.equals(language))
            return true;
        int sep = dictCode.indexOf('_');
        Locale locale = (sep == -1) ? new Locale(dictCode) : new Locale(dictCode.substring(0, sep), dictCode.substring(sep + 1));
        // Both calls must report at least LANG_AVAILABLE, and negative results mean missing data
        // or an unsupported language. Because of the short-circuit, setLanguage runs only when the
        // availability check passes.
        if (tts.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE
                || tts.setLanguage(locale) < TextToSpeech.LANG_AVAILABLE) {
            Log.i("TTSEngine", "language not available: " + dictCode);
            return false;
        }
        // The code is cached only on success, so a code that failed is tried again on the next
        // call.
        language = dictCode;
        return true;
    }

    public void setSpeechRate(float rate) {
        if (tts != null)
            tts.setSpeechRate(rate);
    }

    /** Returns TextToSpeech.SUCCESS or TextToSpeech.ERROR. */
    public int speak(String text) {
        if (state != TtsState.ready)
            return TextToSpeech.ERROR;
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "oneshot");
    }

    /** Queues the texts in order, replacing what was being spoken. */
    public int speak(String[] texts) {
        if (state != TtsState.ready || texts.length == 0)
            return TextToSpeech.ERROR;
        if (texts.length == 1)
            return speak(texts[0]);
        int result = TextToSpeech.SUCCESS;
        for (int i = 0; i < texts.length; i++) {
            // Two texts get the ids first and last; four get first, 1, 2 and last. A single text
            // was already sent above with the id oneshot.
            String id = (i == 0) ? "first" : (i == texts.length - 1) ? "last" : Integer.toString(i);
            // Only the first text flushes the queue and the later ones are appended. An error on
            // one text marks the result as ERROR, but the remaining texts are still queued.
            if (tts.speak(texts[i], (i == 0) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, id) == TextToSpeech.ERROR)
                result = TextToSpeech.ERROR;
        }
        return result;
    }

    /** The word first, then each segment of the page. */
    public void speakSegments(String word, String[] segments) {
        // An empty segments array leaves only the word, which is spoken with the id oneshot; a
        // null array throws here.
        String[] texts = new String[segments.length + 1];
        texts[0] = word;
        System.arraycopy(segments, 0, texts, 1, segments.length);
        speak(texts);
    }

    /**
     * @param fromPause true when the screen is being left: the language is then set again on the
     *                  next use, as the engine may have been changed meanwhile in the system settings
     */
    public void stop(boolean fromPause) {
        if (fromPause)
            language = null;
        if (state == TtsState.ready)
            tts.stop();
    }

    public boolean isSpeaking() {
        return state == TtsState.ready && tts.isSpeaking();
    }

    public synchronized void shutdown() {
        if (tts != null)
            tts.shutdown();
        // Set after shutting down, so a late onInit leaves the engine closed; notifyAll then wakes
        // any waiters, who see a state other than ready and return false.
        state = TtsState.closed;
        language = null;
        notifyAll();
    }
}
