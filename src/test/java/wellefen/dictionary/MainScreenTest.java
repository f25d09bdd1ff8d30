/*
 * Exercises the main screen's features around the shown page, with the en_US pack installed by the
 * FreshApp rule: suggestions while typing, text-to-speech, sharing, the WebView selection menu,
 * OCR and voice results, the floating action button and shake gestures. Each test commits
 * preferences and installs intent handlers, cameras or sensors before calling launch(), which
 * fills controller and activity. click() joins the app's background threads after each click.
 * started() takes the next started intent, so each check sees what the latest action launched.
 * Results that come back as search intents are handed to the activity again with
 * TestSupport.deliver.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The main screen's jobs around the page: suggestions, speech, share, selection menu, OCR and voice, FAB and shake. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = TestSupport.prefs();
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");
    /**
     * These are null until launch() runs, so every test calls launch() before touching them.
     */
    private ActivityController<DictionaryView> controller;
    private DictionaryView activity;

    private void launch() throws InterruptedException {
        controller = TestSupport.launch();
        activity = controller.get();
    }

    private void click(int id) throws InterruptedException {
        // This waits for the app's background threads but, unlike LookupTest's click, does not
        // settle the main looper.
        activity.findViewById(id).performClick();
        TestSupport.joinThreads();
    }

    private int iconOf(int id) {
        // This returns the resource id that the button's drawable was built from, for comparison
        // with R.drawable ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void suggestionsWhileTypingAndClickLooksUp() throws Exception {
        launch();
        // The search item is expanded so the query reaches the SearchView; the false flag types
        // "ho" without submitting it.
        activity.searchItem.expandActionView();
        activity.searchView.setQuery("ho", false);
        TestSupport.idle();
        ListAdapter suggestions = activity.autoCompleteView.getAdapter();
        // "ho" matches two words, with house at position 1; column 1 of each cursor row holds the
        // word.
        assertEquals(2, suggestions.getCount());
        assertEquals("house", ((Cursor) suggestions.getItem(1)).getString(1));
        // Clicking a suggestion starts a search intent, which is then delivered back to the
        // activity to do the lookup.
        activity.autoCompleteView.getOnItemClickListener().onItemClick(null, null, 1, 0);
        TestSupport.deliver(controller, shadowOf(activity).getNextStartedActivity());
        assertEquals("house", TestSupport.wordBar(activity));
    }

    @Test
    public void speaksWordAndPageAtTheSetRate() throws Exception {
        // commit() writes the values synchronously, so the activity reads them at launch.
        prefs.edit().putInt("tts_rate", 150).putBoolean("tts_play", true).commit();
        launch();
        TextToSpeech tts = TestSupport.startTts(TextToSpeech.SUCCESS);
        TestSupport.search(controller, "house");
        TestSupport.joinThreads();
        // tts_play: the page is spoken as it is shown, the word first
        assertEquals("house", shadowOf(tts).getSpokenTextList().get(0));
        assertTrue(shadowOf(tts).getSpokenTextList().contains("A building where people live."));
        // The spoken list is cleared so the next check sees only what the speak button says.
        shadowOf(tts).clearLastSpokenText();
        click(R.id.imageButtonSpeak);
        assertEquals("house", shadowOf(tts).getLastSpokenText());
        // After stop is clicked and the speech thread ends, one main-looper task still leaves the
        // stop icon; once the looper is idle the button shows the volume icon again.
        activity.findViewById(R.id.imageButtonStopSpeaking).performClick();
        DictionaryBase.ttsThread.join();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(R.drawable.ic_stop_24dp, iconOf(R.id.imageButtonStopSpeaking));
        TestSupport.idle();
        assertEquals(R.drawable.ic_volume_24dp, iconOf(R.id.imageButtonStopSpeaking));
        assertEquals("See also home.", shadowOf(tts).getLastSpokenText());
        // tts_rate 150 reaches the engine as its speech rate parameter, in percent
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate"));
    }

    @Test
    public void failedSpeechShowsTheFailureDialog() throws Exception {
        // A handler for the settings action lets the dialog's positive button start it.
        TestSupport.installHandler("com.android.settings/.TextToSpeechSettings", new IntentFilter("com.android.settings.TTS_SETTINGS"));
        launch();
        // An engine that fails to start makes the speak button show the failure dialog rather than
        // speak.
        TestSupport.startTts(TextToSpeech.ERROR);
        TestSupport.search(controller, "house");
        click(R.id.imageButtonSpeak);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tts_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.tts_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareSendsThePageAndCopiesIt() throws Exception {
        launch();
        TestSupport.search(controller, "house");
        TestSupport.joinThreads();
        click(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent; its text is the word's Wiktionary address on
        // the first line, followed by the page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("http://en.wiktionary.org/wiki/house\n"));
        assertTrue(text, text.contains("A building where people live."));
        // The first initial intent opens ShareToClipboardActivity. Building it copies the text,
        // shows the copied toast and finishes at once.
        Intent copy = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Activity clip = Robolectric.buildActivity(tools.ShareToClipboardActivity.class, copy).setup().get();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(copy.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(clip.isFinishing());
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    /** Selects "home" in the page, opens the selection menu and picks the item with id. */
    private void selectAndPick(WebView page, int id) throws InterruptedException {
        // The callback only has to let the mode start by returning true from onCreateActionMode;
        // the test then drives the mode's menu directly.
        ActionMode mode = page.startActionMode(new ActionMode.Callback() {
            @Override public boolean onCreateActionMode(ActionMode m, Menu menu) {
                return true;
            }

            @Override public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                return false;
            }

            @Override public boolean onActionItemClicked(ActionMode m, MenuItem item) {
                return false;
            }

            @Override public void onDestroyActionMode(ActionMode m) {
            }
        }, ActionMode.TYPE_FLOATING);
        // Picking an item makes the app ask the page for the selection through JavaScript. The
        // test answers that callback with the JSON string for "home", quoted as an evaluated
        // string result is delivered.
        mode.getMenu().performIdentifierAction(id, 0);
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"home\"");
        TestSupport.joinThreads();
    }

    @Test
    public void selectionMenuActsOnTheSelectedText() throws Exception {
        ComponentName translate = new ComponentName("com.google.translate", "com.google.translate.Translate");
        TestSupport.installHandler(translate.flattenToString(), IntentFilter.create(Intent.ACTION_PROCESS_TEXT, "text/plain"));
        launch();
        TextToSpeech tts = TestSupport.startTts(TextToSpeech.SUCCESS);
        TestSupport.search(controller, "house");
        WebView page = TestSupport.findWebView(activity.findViewById(R.id.framelayout_scroller));
        // Robolectric's WebView cannot take focus itself: give it focus as a touch on the page does
        ReflectionHelpers.callInstanceMethod(View.class, page, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));

        // Look up, copy, web search and speak each get "home" as their text, and the web search
        // arrives as a chooser wrapping EXTRA_INTENT.
        selectAndPick(page, R.id.action_lookup);
        TestSupport.settle();
        assertEquals("home", TestSupport.wordBar(activity));
        selectAndPick(page, R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("home", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        selectAndPick(page, R.id.action_web_search);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("home", send.getStringExtra(Intent.EXTRA_TEXT));
        selectAndPick(page, R.id.action_tts);
        assertEquals("home", shadowOf(tts).getLastSpokenText());
        // Id 0 is the item for the PROCESS_TEXT handler installed above; it receives the selection
        // in EXTRA_PROCESS_TEXT.
        selectAndPick(page, 0);
        Intent process = shadowOf(activity).getNextStartedActivity();
        assertEquals(translate, process.getComponent());
        assertEquals("home", process.getStringExtra(Intent.EXTRA_PROCESS_TEXT));
    }

    @Test
    public void ocrAndVoiceResultsAreLookedUp() throws Exception {
        TestSupport.installHandler("wellefen.plugin.ocr/.Capture", new IntentFilter("wellefen.intent.action.CAPTURE"));
        TestSupport.installHandler("com.example.voice/.Recognizer", new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
        // The floating button is set to voice search, so the mainfab click further down starts
        // speech recognition.
        prefs.edit().putString("mainfab_action", "vocalsearch").commit();
        launch();
        click(R.id.imageButtonOcr);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals("wellefen.intent.action.CAPTURE", capture.getAction());
        assertEquals("wellefen.plugin.ocr", capture.getPackage());
        // The capture request carries the current dictionary language.
        assertEquals("en_US", capture.getStringExtra("language"));
        // The result is received while the activity is paused and then resumed, as on a real
        // return from the capture screen.
        controller.pause();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("text", "home"));
        controller.resume();
        TestSupport.settle();
        assertEquals("home", TestSupport.wordBar(activity));
        click(R.id.imageButtonOcr);
        // A cancelled capture shows its "reason" extra as the screen message.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED,
                new Intent().putExtra("reason", "No text found"));
        assertEquals("No text found", TestSupport.message(activity));

        click(R.id.mainfab);
        Intent speech = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        assertEquals("en_US", speech.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // A recognized word is turned into a search intent, which is delivered back to run the
        // lookup.
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("house"))));
        TestSupport.deliver(controller, shadowOf(activity).getNextStartedActivity());
        assertEquals("house", TestSupport.wordBar(activity));
    }

    @Test
    public void missingOcrPluginOffersTheStore() throws Exception {
        prefs.edit().putString("mainfab_action", "camera").commit();
        launch();
        click(R.id.mainfab);
        // Without a camera the button only shows unsupported_ru. Once a back-facing camera is
        // added, the missing plugin leads to the install dialog instead.
        assertEquals(app.getString(R.string.unsupported_ru), TestSupport.message(activity));
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        click(R.id.mainfab);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_install_ocr), shadowOf(dialog).getMessage().toString());
        // A viewer for the "market" scheme is installed before the dialog is answered so that the
        // store request has a target.
        TestSupport.installViewer("com.example.store/.Store", "market");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("market://details?id=wellefen.plugin.ocr", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void fabRunsItsActionAndLongPressChangesIt() throws Exception {
        prefs.edit().putString("mainfab_action", "random").commit();
        launch();
        View fab = activity.findViewById(R.id.mainfab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertEquals(app.getString(R.string.random_word), fab.getContentDescription());
        click(R.id.mainfab);
        TestSupport.settle();
        assertTrue(TestSupport.wordBar(activity) != null);

        // A long press opens a popup with one item per menu_titles entry. Choosing item 8 stores
        // "history" as mainfab_action and updates the button's description, so the next click
        // opens SelectHistory.
        fab.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals(app.getResources().getStringArray(R.array.menu_titles).length, menu.size());
        assertEquals(app.getString(R.string.history), menu.getItem(8).getTitle());
        menu.performIdentifierAction(menu.getItem(8).getItemId(), 0);
        assertEquals("history", prefs.getString("mainfab_action", null));
        assertEquals(app.getString(R.string.history), fab.getContentDescription());
        click(R.id.mainfab);
        assertEquals(SelectHistory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sends accelerometer readings x (m/s²) to the screen, the phone lying flat. */
    private void shake(float... xs) {
        // Each reading has y 0 and z 9.81, gravity for a phone lying flat, so only x varies; every
        // reading carries timestamp 0.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float x : xs)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{x, 0f, 9.81f}).setTimestamp(0).build());
    }

    /** Launches with shake_action "history" and an accelerometer, the device at rest. */
    private void launchShakeable() throws InterruptedException {
        prefs.edit().putString("shake_action", "history").commit();
        // An accelerometer is added before launch, and shake_action is set to history so that a
        // detected shake opens SelectHistory.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch();
        // new float[30] gives thirty readings with x = 0.
        shake(new float[30]); // lying still: the gravity estimate settles
    }

    private String started() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // This returns null when no activity was started since the last call; otherwise it returns
        // the started class name.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void shakeOnAPhoneNeedsFourStrongReadingsCloseTogether() throws Exception {
        launchShakeable();
        shake(20, -20, 20, 0);        // three strong, then a weak one takes one back
        shake(-20);
        assertNull(started());
        shake(20);                    // the fourth
        assertEquals(SelectHistory.class.getName(), started());
        shake(-20, 20, -20, 20, -20); // within 600 ms of a shake readings are ignored
        assertNull(started());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void shakeOnATabletNeedsThree() throws Exception {
        launchShakeable();
        shake(20, -20);
        assertNull(started());
        shake(20);
        assertEquals(SelectHistory.class.getName(), started());
    }
}
