/*
 * Drives the settings screens, credits and help the way a user reaches them, and checks what lands
 * in the default shared preferences, in result codes and on the main screen afterwards. Settings
 * rows are read and clicked through TestSupport.settingRows and clickSetting, which see each row
 * as "title|summary" on whichever list is on top, so a nested screen must be opened before its
 * rows are asserted. Dialogs are reached as the latest one shown. The FreshApp rule resets the
 * install before each test, so stored values never carry over from one test to the next.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, credits and diagnostics, and help, reached as their users reach them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The default preferences the settings screens write to; the rule clears them before every
     * test, so each test starts with no stored choices.
     */
    private final SharedPreferences prefs = TestSupport.prefs();
    /**
     * Each test gets a fresh install with the English pack, which the main-screen lookups rely on.
     */
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    @Test
    public void textSizeSetInSettingsRefreshesTheShownPage() throws Exception {
        // The main screen shows "house" first, and settings is then opened from its menu, so the
        // result can be handed back to it later.
        ActivityController<DictionaryView> main = TestSupport.launch();
        TestSupport.search(main, "house");
        ShadowActivity.IntentForResult open = openSettings(main);
        // The settings activity is built from the very intent the main screen started, so it runs
        // as that start would.
        ActivityController<PreferencesFragXML> settings = Robolectric.buildActivity(PreferencesFragXML.class, open.intent).setup();
        assertTrue(TestSupport.settingRows(settings.get()).contains("Version and credits|7.0"));
        TestSupport.clickSetting(settings.get(), "Display and speech");
        assertTrue(TestSupport.settingRows(settings.get()).contains("Text size|100 %"));
        TestSupport.clickSetting(settings.get(), "Text size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = TestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class);
        // Four steps up the slider; after saving, the row reads 125 % instead of 100 %.
        bar.setProgress(bar.getProgress() + 4);
        // Only the positive button stores the value; the row is read again after idling because
        // the refresh is posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.settingRows(settings.get()).contains("Text size|125 %"));
        // Back leaves the nested screen, so the root's rows, such as the dictionary language, are
        // on top again.
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        TestSupport.idle();
        assertTrue(TestSupport.settingRows(settings.get()).contains("Dictionary language|English"));

        // Settings is torn down before its result code is read and handed to the main screen with
        // the same intent, as the system returns a result once the screen has finished.
        settings.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(open.intent, shadowOf(settings.get()).getResultCode(), null);
        TestSupport.settle();
        // The page is drawn again with the larger size and the word bar still shows the same word,
        // so the result made the main screen refresh the page rather than go home.
        assertTrue(TestSupport.pageHtml(main.get()).contains("font-size:1.3em"));
        assertEquals("house", TestSupport.wordBar(main.get()));
    }

    @Test
    public void languageAndActionListsStoreTheChoice() throws Exception {
        // Built with no intent, as when settings is opened directly.
        PreferencesFragXML settings = Robolectric.buildActivity(PreferencesFragXML.class).setup().get();
        TestSupport.clickSetting(settings, "Dictionary language");
        // The list position picked below maps to a stored code: position 1 is Spanish, stored as
        // "es_ES".
        assertEquals(List.of("English", "Spanish", "French", "Italian", "German", "Portuguese", "Russian"), dialogItems());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        TestSupport.clickSetting(settings, "Floating button");
        // no camera here, and the words index is never offered
        assertEquals(List.of("None", "Bookmarks", "Random word", "Search", "Home", "Notes", "Share", "History",
                "Voice search", "Edit note"), dialogItems());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        TestSupport.idle();
        assertTrue(TestSupport.settingRows(settings).containsAll(List.of("Dictionary language|Spanish", "Floating button|Random word")));
        assertEquals("es_ES", prefs.getString("dictionary", null));
        assertEquals("random", prefs.getString("mainfab_action", null));
        // A stored change sets RESULT_OK, which tells the caller to refresh.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void speechAndBackRowsShowOnlyWhenTheyApply() {
        PreferencesFragXML settings = Robolectric.buildActivity(PreferencesFragXML.class).setup().get();
        TestSupport.clickSetting(settings, "Display and speech");
        // the nested screen takes the root's place below the toolbar
        assertEquals(1, ((ViewGroup) settings.findViewById(android.R.id.content)).getChildCount());
        List<String> rows = TestSupport.settingRows(settings);
        assertTrue(rows.contains("Theme and colours|Follows the system setting"));
        // With no tts_ready extra and no back action stored, no speech or back-button rows appear
        // at all.
        assertFalse(rows.stream().anyMatch(r -> r.startsWith("Speak") || r.startsWith("Speech") || r.startsWith("Back")));

        // Committed synchronously, so the next activity reads these values when it is created;
        // with theme_auto off, the theme row shows its title alone.
        prefs.edit().putString("backbutton_action", "home").putInt("fontsize2", 13).putBoolean("theme_auto", false).commit();
        // The tts_ready extra brings in the speech rows, and the stored back action brings in the
        // back-button row with its summary.
        settings = Robolectric.buildActivity(PreferencesFragXML.class, new Intent().putExtra("tts_ready", true)).setup().get();
        TestSupport.clickSetting(settings, "Display and speech");
        assertTrue(TestSupport.settingRows(settings).containsAll(List.of("Theme and colours", "Text size|81 %", "Speak each word looked up",
                "Speech rate", "Back button|Home screen")));
    }

    @Test
    public void seekBarDialogMovesInStepsBetweenMinAndMax() {
        // Without tts_ready the speech rate row is absent and could not be clicked.
        PreferencesFragXML settings = Robolectric.buildActivity(PreferencesFragXML.class, new Intent().putExtra("tts_ready", true)).setup().get();
        TestSupport.clickSetting(settings, "Display and speech");
        TestSupport.clickSetting(settings, "Speech rate");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = TestSupport.find(dialog.getWindow().getDecorView(), SeekBar.class);
        // The label showing the percentage is the first child beside the slider.
        TextView label = (TextView) ((ViewGroup) bar.getParent()).getChildAt(0);
        assertEquals(15, bar.getMax()); // (200 - 50) / 10
        // Progress 5 is 50 + 5 × 10 = 100, the default rate.
        assertEquals(5, bar.getProgress());
        assertEquals("100 %", label.getText().toString());
        // Progress 15 is 50 + 15 × 10 = 200, shown live in the label before any button is pressed.
        bar.setProgress(15);
        assertEquals("200 %", label.getText().toString());
        // Cancel discards the 200 shown in the dialog, so the stored rate still reads 100.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(100, prefs.getInt("tts_rate", 0));
    }

    @Test
    public void olderSettingsScreenUsesWhatOpenSettingsKnows() throws Exception {
        // The main screen is launched and opens settings first, because the older screen relies on
        // what that path has set up.
        ActivityController<DictionaryView> main = TestSupport.launch();
        // Stored before settings opens, so the language row's summary shows Spanish (Spain).
        prefs.edit().putString("dictionary", "es_ES").commit();
        openSettings(main);
        PreferencesFromXML old = Robolectric.buildActivity(PreferencesFromXML.class).setup().get();
        // TTS is not ready under Robolectric, and has not failed: the row shows, disabled
        assertTrue(DictionaryBase.showSpeakPreference);
        assertFalse(old.getPreferenceScreen().findPreference("tts_play").isEnabled());
        assertEquals("Spanish (Spain)", old.getPreferenceScreen().findPreference("dictionary_language").getSummary().toString());
        ((android.preference.ListPreference) old.getPreferenceScreen().findPreference("theme")).setValue("dark");
        assertEquals(Activity.RESULT_OK, shadowOf(old).getResultCode());
    }

    @Test
    public void creditsShowDiagnosticsThenTheSavedStackTrace() throws Exception {
        ActivityController<DictionaryView> main = TestSupport.launch();
        // Settings is opened from the main menu, and credits is then started from its row.
        PreferencesFragXML settings = Robolectric.buildActivity(PreferencesFragXML.class, openSettings(main).intent).setup().get();
        TestSupport.clickSetting(settings, "Version and credits");
        ShowCredits credits = Robolectric.buildActivity(ShowCredits.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView text = credits.findViewById(R.id.credits_text);
        // Credits open with the app's name and version.
        assertTrue(text.getText().toString().startsWith("Dictionary 7.0"));
        // The first double tap replaces the credits with diagnostics, which begin with the package
        // and version and include the speech engine's state.
        doubleTap(text);
        assertTrue(text.getText().toString().startsWith("wellefen.dictionary-7.0-16cwo\n"));
        assertTrue(text.getText().toString().contains("TTS state: " + ShowCredits.ttsState + "\n"));
        // A serialized StringBuilder in stack.ser, in the app's files directory, is what the
        // second double tap shows.
        try (ObjectOutputStream out = new ObjectOutputStream(credits.openFileOutput("stack.ser", 0))) {
            out.writeObject(new StringBuilder("java.lang.IllegalStateException at Foo.bar"));
        }
        doubleTap(text);
        // The saved trace replaces the diagnostics exactly, with nothing added.
        assertEquals("java.lang.IllegalStateException at Foo.bar", text.getText().toString());
    }

    @Test
    public void helpOpensTheHelpPageAtTheCallersSection() throws Exception {
        ActivityController<DictionaryView> main = TestSupport.launch();
        // From the main screen, help opens the page with no anchor.
        main.get().findViewById(R.id.help).performClick();
        assertEquals("file:///android_asset/help/dict.html", helpUrl(shadowOf(main.get()).getNextStartedActivity()));

        PreferencesFragXML settings = Robolectric.buildActivity(PreferencesFragXML.class).setup().get();
        // Runs posted work before the toolbar's menu is used.
        TestSupport.idle();
        ((android.widget.Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.help, 0);
        assertEquals("file:///android_asset/help/dict.html#settings", helpUrl(shadowOf(settings).getNextStartedActivity()));

        // Bookmarks and history each add their own anchor; history's help item has a different
        // menu id.
        Activity bookmarks = Robolectric.buildActivity(SelectBookmarks.class).setup().get();
        shadowOf(bookmarks).clickMenuItem(R.id.help);
        assertEquals("file:///android_asset/help/dict.html#bookmarks", helpUrl(shadowOf(bookmarks).getNextStartedActivity()));
        Activity history = Robolectric.buildActivity(SelectHistory.class).setup().get();
        shadowOf(history).clickMenuItem(R.id.menu_help);
        assertEquals("file:///android_asset/help/dict.html#history", helpUrl(shadowOf(history).getNextStartedActivity()));

        // Each anchor asserted above must exist as an element id in the bundled page.
        String page = new String(RuntimeEnvironment.getApplication().getAssets().open("help/dict.html").readAllBytes());
        for (String section : new String[] {"settings", "bookmarks", "history"})
            assertTrue(page.contains("id=\"" + section + "\""));
    }

    /**
     * Clicks Settings in the main menu and returns the started-for-result record; its intent opens
     * settings, and it lets the result be delivered back to the main screen.
     */
    private static ShadowActivity.IntentForResult openSettings(ActivityController<DictionaryView> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        return shadowOf(main.get()).getNextStartedActivityForResult();
    }

    /**
     * Builds ShowHelp from the given intent and reads the URL its WebView last loaded, so the test
     * checks where help really goes rather than what the intent carries.
     */
    private static String helpUrl(Intent help) {
        ShowHelp shown = Robolectric.buildActivity(ShowHelp.class, help).setup().get();
        return shadowOf(TestSupport.findWebView(shown.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /**
     * The item labels of the latest dialog's list, in adapter order, taken with toString.
     */
    private static List<String> dialogItems() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    /**
     * Two taps 100 ms apart, each lifted 10 ms after touching down at (10, 10), fall within the
     * platform's double-tap timeout; idling afterwards runs what the gesture posted.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        for (long at : new long[] {now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        TestSupport.idle();
    }
}
