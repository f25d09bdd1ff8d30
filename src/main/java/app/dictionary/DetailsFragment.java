/*
 * Shows one dictionary entry, identified by a key of the form "lang|word", in a WebView under a
 * header bar with bookmark, note and text-to-speech actions. newInstance stores the key, a flag
 * and a header colour. onCreateView creates the TTSEngine and wires the header buttons, and
 * onViewCreated sets up the WebView and calls updateContent to render the cached page together
 * with the user's note. updateContent tags the header with the key, and each button handler reads
 * that tag rather than a field. Link taps go through handleLink, which either opens the conjugator
 * or hands the URL back to the host activity and finishes it.
 */
package app.dictionary;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import app.ui.ColorThemes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import wellefen.dictionary.DictionaryBase;
import wellefen.dictionary.MainConjugator;
import wellefen.dictionary.SelectColors;

import tools.TTSEngine;

public final class DetailsFragment extends Fragment {
    /**
     * Created in onCreateView and stopped in onPause and onDestroy. It stays null when
     * onCreateView returns before creating it.
     */
    private TTSEngine ttsEngine;

    public static DetailsFragment newInstance(String keyword, boolean saved, int shareableColor) {
        DetailsFragment details = new DetailsFragment();
        Bundle bundle = new Bundle();

        bundle.putString("word", keyword);
        bundle.putBoolean("user", saved);
        bundle.putInt("sharablebox_color", shareableColor);
        details.setArguments(bundle);

        return details;
    }

    private void speakContent(String word, String content, String userNote, SharedPreferences preferences) {
        // The preference stores a percentage, so the default 100 gives a rate of 1.0 and 150 gives
        // 1.5.
        float speedRate = (float) preferences.getInt("tts_rate", 100) / 100.0F;
        this.ttsEngine.setSpeechRate(speedRate);
        if (userNote != null) {
            // When a note exists, it is read after the page, introduced by the localized note
            // heading.
            content = content + "\n\n" + this.getString(StringRes.note) + "\n" + userNote;
        }

        String text = DictionaryBase.cleanText(content, true);
        // Splitting on runs of newlines gives one segment per paragraph; for example "a\n\nb"
        // becomes ["a", "b"].
        String[] sections = text.split("\n+");

        this.ttsEngine.speakSegments(word, sections);
    }

    /**
     * An IllegalStateException from stopping is ignored. ttsEngine is null when onCreateView
     * returned early.
     */
    private void stopSpeaking(boolean shutdown) {
        if (this.ttsEngine == null) {
            return;
        }
        try {
            this.ttsEngine.stop(shutdown);
        } catch (IllegalStateException e) {
        }
    }

    private int getPrimaryVariantColor() {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's colorPrimaryVariant attribute. getColor returns 0 when no colour
        // resolves.
        TypedArray attributes = this.getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimaryVariant});
        int color = attributes.getColor(0, 0);
        // The TypedArray must be recycled after reading.
        attributes.recycle();

        return color;
    }

    private void onNoteClick(LinearLayout infoHeading, View view) {
        Object key = infoHeading.getTag();
        DictionaryBase.openNoteEditor(key, this.getActivity());
    }

    private void onSpeakWordClick(LinearLayout infoHeading, View view) {
        Object key = infoHeading.getTag();
        if (key instanceof String) {
            // The key is split at the first '|', so "de|Haus" gives language "de" and word "Haus".
            int split = ((String) key).indexOf('|');
            String lang = ((String) key).substring(0, split);
            String word = ((String) key).substring(split + 1);

            // Speaks only when setLanguage accepts the language; otherwise the click does nothing.
            if (this.ttsEngine.setLanguage(lang) && this.ttsEngine.speak(word) == TextToSpeech.ERROR) {
                Log.i("DetailsFragment", "onCreateView: TextToSpeech.ERROR");
            }
        }
    }

    private void onSpeakPageClick(LinearLayout infoHeading, View view) {
        // Any speech in progress is stopped before the page is read again.
        if (this.ttsEngine.isSpeaking()) {
            try {
                this.ttsEngine.stop(false);
            } catch (IllegalStateException e) {
                Log.e("DetailsFragment", "speakpage: " + e);
            }
        }

        Object key = infoHeading.getTag();
        if (key instanceof String) {
            int split = ((String) key).indexOf('|');
            String lang = ((String) key).substring(0, split);
            String word = ((String) key).substring(split + 1);
            // Reads the same cached page text that updateContent rendered. Nothing is spoken on a
            // cache miss.
            String content = (String) DictionaryBase.pageCache.get(key);

            if (content != null) {
                if (this.ttsEngine.setLanguage(lang)) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                            this.getActivity());
                    // The note may be null, and speakContent then reads the page alone.
                    String note = DictionaryBase.database.getNote(lang, word);
                    this.speakContent(word, content, note, preferences);
                }
            }
        }
    }

    private void onBookmarkClick(LinearLayout infoHeading, ImageButton bookmarkButton, View view) {
        Object key = infoHeading.getTag();
        if (key instanceof String) {
            // Works as a toggle: an existing bookmark is removed, otherwise one is added.
            if (DictionaryBase.database.hasBookmark((String) key)) {
                DictionaryBase.database.deleteBookmark((String) key);
                // White when not bookmarked; yellow is the bookmarked default.
                bookmarkButton.setColorFilter(Color.WHITE);
            } else {
                // Timestamp in whole seconds since the epoch.
                long now = System.currentTimeMillis() / 1000L;
                DictionaryBase.database.insertBookmark((String) key, now);

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        this.getContext());
                // Uses the user's bookmark colour, yellow when unset, the same rule updateContent
                // applies.
                int color = preferences.getInt("bookmarked_color", Color.YELLOW);
                bookmarkButton.setColorFilter(color);
            }
        }

    }

    /**
     * Renders the entry for key into rootView. A null key, or a key with neither a cached page nor
     * a note, hides the header and blanks the page, and also finishes the activity when user is
     * true. Being static, it works only from the activity and view it is given.
     */
    public static void updateContent(Activity activity, View rootView, String key, boolean user) {
        WebView webView = rootView.findViewById(IdRes.webView);
        if (webView != null) {
            if (key != null) {
                String content = (String) DictionaryBase.pageCache.get(key);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                        activity);
                // The key must contain '|'; with none, indexOf returns -1 and substring(0, -1)
                // throws.
                int split = key.indexOf('|');
                String lang = key.substring(0, split);
                String word = key.substring(split + 1);

                TextView wordView = rootView.findViewById(IdRes.wordText);
                wordView.setText(word);
                LinearLayout infoHeading = rootView.findViewById(IdRes.infoHeading);
                infoHeading.setTag(key);
                infoHeading.setVisibility(View.VISIBLE);

                ImageButton bookmarkButton = rootView.findViewById(IdRes.bookmarkButton);
                if (DictionaryBase.database.hasBookmark(key)) {
                    int color = preferences.getInt("bookmarked_color", Color.YELLOW);
                    bookmarkButton.setColorFilter(color);
                } else {
                    bookmarkButton.setColorFilter(Color.WHITE);
                }

                ImageView noteIcon = rootView.findViewById(IdRes.noteButton);
                if (DictionaryBase.database.hasNote(lang, word)) {
                    // The note icon is tinted yellow when a note exists and white otherwise.
                    noteIcon.setColorFilter(Color.argb(255, 255, 255, 0));
                } else {
                    noteIcon.setColorFilter(Color.argb(255, 255, 255, 255));
                }

                String userNote = DictionaryBase.database.getNote(lang, word);
                // A cache miss with no note falls through to the clearing code after this block.
                if (content == null && userNote == null) {
                    Log.i("DetailsFragment", "updateContent.cache miss for key: " + key);
                } else {
                    // The language tag lets handleLink store it as the "dictionary" preference
                    // when a link is followed.
                    webView.setTag(lang);

                    if (content == null) {
                        // Lets a note be shown even when the page itself is not cached.
                        content = "";
                    }

                    boolean userNoteInFooter = true;
                    String userNoteHeader = null;
                    String userNoteFooter = null;

                    if (userNote != null) {
                        // Strips anything shaped like a tag and turns newlines into <br> so line
                        // breaks survive in HTML; for example "a\n<b>x</b>" becomes "a<br>x".
                        userNote = userNote.replaceAll("<.+?>", "")
                                .replace("\n", "<br>");
                        String noteHtml = "<fieldset><legend>" +
                                activity.getString(StringRes.note) +
                                "</legend>" +
                                userNote + "</fieldset><br>";

                        String notePosition = preferences.getString("note_position", "footer");
                        // Any value other than "footer" puts the note above the page content.
                        userNoteInFooter = notePosition.equals("footer");
                        if (userNoteInFooter) {
                            userNoteFooter = noteHtml;
                        } else {
                            userNoteHeader = noteHtml;
                        }
                    }

                    if (userNoteHeader != null) {
                        content = userNoteHeader + content;
                    }

                    if (userNoteFooter != null) {
                        content += userNoteFooter;
                    }

                    // Relative references in the built page resolve against the app's asset
                    // folder.
                    String baseURL = "file:///android_asset/";
                    content = DictionaryBase.buildPage(content, false, preferences, activity);
                    webView.loadDataWithBaseURL(baseURL, content, "text/html", "utf-8", null);
                    // Returning here skips the clearing code below.
                    return;
                }
            }

            LinearLayout container = rootView.findViewById(IdRes.infoHeading);
            container.setVisibility(View.GONE);
            webView.loadDataWithBaseURL("file:///android_asset/", " ", "text/html", "utf-8", null);
            // For a saved entry, having nothing to show closes the activity.
            if (user) {
                activity.finish();
            }

            return;
        }
        Log.w("DetailsFragment", "WebView in fragment is null!");
    }

    @Override
    public void onPause() {
        // Speech stops whenever the fragment pauses.
        this.stopSpeaking(true);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(IdRes.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Link taps are routed to handleLink through DetailsWebViewClient.
        webView.setWebViewClient(new DetailsWebViewClient());

        // Alpha 1 out of 255 makes the page background almost fully transparent, so the layout
        // behind it shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        String key = this.getArguments().getString("word");
        boolean user = this.getArguments().getBoolean("user");
        updateContent(this.getActivity(), view, key, user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DetailsFragment", "onCreateView");
        // With no container, no view is created and ttsEngine stays null, which stopSpeaking and
        // onDestroy check for.
        if (container == null) {
            return null;
        }

        this.ttsEngine = new TTSEngine(this.getContext(), null);
        View view = inflater.inflate(LayoutRes.fragmentDetails, container, false);
        LinearLayout infoHeading = view.findViewById(IdRes.infoHeading);

        int sharableBoxColor = this.getArguments().getInt("sharablebox_color");
        // 0, which is also getInt's default for a missing argument, falls back to the theme's
        // primary variant colour.
        if (sharableBoxColor == 0) {
            sharableBoxColor = this.getPrimaryVariantColor();
        }

        infoHeading.setBackgroundColor(sharableBoxColor);
        ImageButton noteButton = view.findViewById(IdRes.noteButton);
        // Each lambda captures infoHeading, so the handler reads the current key from its tag at
        // click time.
        noteButton.setOnClickListener((v) ->
                this.onNoteClick(infoHeading, v));

        ImageButton speakWordButton = view.findViewById(IdRes.speakButton);
        speakWordButton.setOnClickListener((v) ->
                this.onSpeakWordClick(infoHeading, v));

        ImageButton speakPageButton = view.findViewById(IdRes.speakPageButton);
        speakPageButton.setOnClickListener((v) ->
                this.onSpeakPageClick(infoHeading, v));

        ImageButton bookmarkButton = view.findViewById(IdRes.bookmarkButton);
        bookmarkButton.setOnClickListener((v) ->
                this.onBookmarkClick(infoHeading, bookmarkButton, v));

        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the engine and then shuts it down. An IllegalStateException from either call is
        // ignored so that super.onDestroy still runs.
        if (this.ttsEngine != null) {
            try {
                this.ttsEngine.stop(false);
                this.ttsEngine.shutdown();
            } catch (IllegalStateException e) {
            }
        }

        super.onDestroy();
    }

    /**
     * Returns true on every path, so the WebView never loads the link itself.
     */
    public boolean handleLink(WebView webview, String url) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (url.startsWith("conj://")) {
                try {
                    url = URLDecoder.decode(url.substring(7), "UTF-8");
                    Intent intent = new Intent(activity.getBaseContext(), MainConjugator.class);

                    int split = url.indexOf('/');
                    int split2 = url.indexOf('/', split + 1);

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    int theme = SelectColors.getThemeIndex(preferences, this.getResources());
                    // The conjugator's light_theme flag comes from whether the first colour of the
                    // selected theme is dark.
                    boolean darkTheme = ColorThemes.isDark(ColorThemes.themeColors[theme][0]);
                    intent.putExtra("light_theme", !darkTheme);
                    intent.putExtra("lang", url.substring(0, split));
                    intent.putExtra("lemma", url.substring(split + 1, split2));
                    intent.putExtra("modifier", url.substring(split2 + 1));
                    this.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    Log.d("DetailsFragment", "UnsupportedEncodingException");
                }

                return true;
            } else {
                Object lang = webview.getTag();
                // The language that updateContent tagged on the page is saved as the chosen
                // dictionary before leaving.
                if (lang != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                            activity);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("dictionary", (String) lang);
                    editor.apply();
                }

                Intent intent = new Intent();
                intent.putExtra("url", url);
                // Hands the URL back to the starting activity with result code 3.
                activity.setResult(3, intent);
                activity.finish();
            }

            return true;
        } else {
            Log.w("DetailsFragment", "Parent activity null!");
            return true;
        }
    }

    /**
     * Both overloads delegate to handleLink, so links are handled whichever callback the WebView
     * calls.
     */
    private class DetailsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return DetailsFragment.this.handleLink(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return DetailsFragment.this.handleLink(view, request.getUrl().toString());
        }
    }
}
