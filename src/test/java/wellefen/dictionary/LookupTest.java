/*
 * Drives the dictionary's main activity through word lookups and checks the word bar, page text
 * and message that each one leaves. Each test starts from the FreshApp rule, which provides a
 * local web server in fresh.server that can be made unavailable, stopped or replaced. A lookup is
 * answered by the web service, by DictionaryBase.pageCache, or by an installed language pack.
 * awaitRecorded joins the app's background threads and then requires the key "language|word" in
 * both the page cache and the history database. Back, the up arrow, the home-screen buttons,
 * random word, word of the day and the language spinner are checked against that recorded state.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import standins.HostServer;

/** Looking a word up, switching language, back and the home screen, random word and word of the day. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    /**
     * Holds the per-test server; webServiceFailuresAndEmptyQueries stops it and assigns a newly
     * started one back to this field.
     */
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp();

    @Test
    public void looksUpThroughTheWebServiceAndThenTheCache() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        TestSupport.search(controller, "zephyr");
        assertEquals("zephyr", TestSupport.wordBar(activity));
        assertTrue(TestSupport.pageText(activity).startsWith("1. A soft, gentle breeze."));
        // The cache must hold zephyr before the server goes unavailable, or the zephyr lookup
        // below would reach the unavailable server instead.
        awaitRecorded("en_US|zephyr");
        TestSupport.search(controller, "serendipity");
        assertEquals("serendipity", TestSupport.wordBar(activity));

        // From here zephyr is answered from the cache with no message. Apple was never looked up,
        // so it shows server_unavailable and the word bar keeps zephyr.
        fresh.server.setUnavailable(true);
        TestSupport.search(controller, "zephyr");
        assertEquals("zephyr", TestSupport.wordBar(activity));
        assertNull(TestSupport.message(activity));
        TestSupport.search(controller, "apple");
        assertEquals(activity.getString(R.string.server_unavailable), TestSupport.message(activity));
        assertEquals("zephyr", TestSupport.wordBar(activity));
    }

    @Test
    public void pagesWithOtherMarkupAroundTheWordSpan() throws Exception {
        // A one-element array lets the handler lambda read whatever body the loop sets, because a
        // captured local variable would have to be effectively final.
        String[] body = new String[1];
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/wikiservice.php", ex -> {
            // Every response wraps the case's body between the same two fixed comment markers.
            byte[] page = ("<!--YhCrAnA-->" + body[0] + "<!--yHcRaNa-->").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        other.start();
        // The host property is set before launch so the activity sends its lookups to this server
        // rather than the rule's.
        System.setProperty(HostServer.PROPERTY, "http://127.0.0.1:" + other.getAddress().getPort());
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        // In the first case the word span leaves the text and fills the word bar, so the
        // part-of-speech text and the text after the hr join as "noun A breeze.". The last case
        // has no word span, so the bar shows the query itself.
        String[][] cases = { // page body, word looked up and shown in the word bar, page text
            {"<span class=\"pos\">noun</span> <span class=\"word\">zephyr</span><hr>A breeze.", "zephyr", "noun A breeze."},
            {"A strong wind.<span class=\"word\">gale</span>", "gale", "A strong wind."},
            {"A gentle wind.", "breeze", "A gentle wind."}};
        for (String[] c : cases) {
            body[0] = c[0];
            TestSupport.search(controller, c[1]);
            assertEquals(c[1], TestSupport.wordBar(activity));
            assertTrue(TestSupport.pageText(activity).startsWith(c[2]));
        }
        // stop(0) closes the server at once; the property is then pointed back at the rule's
        // server so later lookups reach it.
        other.stop(0);
        System.setProperty(HostServer.PROPERTY, fresh.server.url());
    }

    @Test
    public void webServiceFailuresAndEmptyQueries() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        TestSupport.search(controller, "xylophone");
        // An unknown word gives the not_found message and leaves no page HTML at all.
        assertEquals(activity.getString(R.string.not_found), TestSupport.message(activity));
        assertNull(TestSupport.pageHtml(activity));
        // a query with ':' that the service lacks opens the mobile Wiktionary page
        TestSupport.search(controller, "Help:Contents");
        WebView webView = TestSupport.findWebView(activity.findViewById(R.id.framelayout_scroller));
        // The colon in the query is percent-encoded as %3A in the loaded URL.
        assertEquals("https://en.m.wiktionary.org/wiki/Help%3AContents", shadowOf(webView).getLastLoadedUrl());

        // With the server stopped, the failure appears inside the page as could_not_connect text
        // rather than as a message.
        fresh.server.stop();
        TestSupport.search(controller, "zephyr");
        assertTrue(TestSupport.pageText(activity).contains(activity.getString(R.string.could_not_connect)));
        // A blank query must start no lookup. The lookup thread is compared by identity before and
        // after delivery, and the page must still show the earlier error.
        Thread lookup = DictionaryBase.lookupThread;
        TestSupport.deliver(controller, new Intent(Intent.ACTION_SEARCH).putExtra("query", "   "));
        assertEquals(lookup, DictionaryBase.lookupThread);
        assertTrue(TestSupport.pageText(activity).contains(activity.getString(R.string.could_not_connect)));
        // A new server is started and put in the rule's field, replacing the stopped one.
        fresh.server = HostServer.start();
    }

    @Test
    public void looksUpThroughTheLanguagePack() throws Exception {
        TestSupport.installPack("en_US");
        // The pack is installed and the web service made unavailable, so every successful answer
        // in this test must come from the pack.
        fresh.server.setUnavailable(true); // any web lookup would show the server message
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        TestSupport.search(controller, "house");
        assertEquals("house", TestSupport.wordBar(activity));
        assertTrue(TestSupport.pageText(activity).startsWith("1. A building where people live."));
        assertNull(TestSupport.message(activity));
        awaitRecorded("en_US|house");

        // A near miss in the pack shows the suggested word's entry and a "did you mean" message
        // naming both words.
        TestSupport.search(controller, "hous");
        assertEquals("house", TestSupport.wordBar(activity));
        assertEquals("hous: not found, did you mean (house)", TestSupport.message(activity));

        // The suggestion message must time out first, or the assertNull on the message below would
        // still see it.
        idleMessages();
        TestSupport.search(controller, "colour");
        // A word missing from the pack leaves the word bar empty and the page offers a link to the
        // pack's spelling.
        assertNull(TestSupport.wordBar(activity));
        assertTrue(TestSupport.pageHtml(activity).contains("<i>Word not found:</i> <a href=\"color\">color</a>"));
        assertNull(TestSupport.message(activity));
        // the WebView resolves the link against the page's base URL
        assertTrue(TestSupport.follow(activity, "file:///android_asset/color"));
        assertEquals("color", TestSupport.wordBar(activity));
    }

    @Test
    public void backGoesThroughTheLookedUpWordsToHome() throws Exception {
        TestSupport.installPack("en_US");
        Application app = RuntimeEnvironment.getApplication();
        // Setting 2 turns on gesture navigation; per the comment, the toolbar then shows the up
        // arrow.
        Settings.Secure.putInt(app.getContentResolver(), "navigation_mode", 2); // gestures: the bar shows the up arrow
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        assertNull(upButton(activity));
        TestSupport.search(controller, "house");
        awaitRecorded("en_US|house");
        // A "wi:" link looks up its word inside the app and adds it to the back history.
        TestSupport.follow(activity, "wi:home");
        assertEquals("home", TestSupport.wordBar(activity));
        awaitRecorded("en_US|home");

        // Back walks the looked-up words in reverse, home to house, and then to the home screen
        // with no word and no page. settle() lets each back step's work finish before the checks.
        activity.onBackPressed();
        TestSupport.settle();
        assertEquals("house", TestSupport.wordBar(activity));
        activity.onBackPressed();
        TestSupport.settle();
        assertNull(TestSupport.wordBar(activity));
        assertNull(TestSupport.pageHtml(activity));

        TestSupport.search(controller, "dog");
        awaitRecorded("en_US|dog");
        // The up arrow goes straight to the home screen from any word.
        upButton(activity).performClick();
        assertNull(TestSupport.wordBar(activity));
        assertNull(TestSupport.pageHtml(activity));

        // With backbutton_action "home", the first back leaves puppy for the home screen and the
        // second back finishes the activity.
        activity.preferences.edit().putString("backbutton_action", "home").apply();
        TestSupport.search(controller, "puppy");
        awaitRecorded("en_US|puppy");
        activity.onBackPressed();
        assertNull(TestSupport.pageHtml(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeScreenButtonsOpenTheirScreens() throws Exception {
        TestSupport.installPack("en_US");
        Application app = RuntimeEnvironment.getApplication();
        // persistent_search is enabled so that the search1 button appears and expands the search
        // view.
        TestSupport.prefs().edit().putBoolean("persistent_search", true).apply();
        TestSupport.installHandler("wellefen.plugin.ocr/.Capture", new IntentFilter("wellefen.intent.action.CAPTURE"));
        // click() asserts that the camera button is visible before clicking it. A capture handler
        // and a back-facing camera are both set up before launch for that reason.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) app.getSystemService(CameraManager.class)).addCamera("0", back);
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();

        // The search view is collapsed first so that the click on search1 is what expands it.
        activity.searchItem.collapseActionView();
        click(activity, R.id.search1);
        assertTrue(activity.searchItem.isActionViewExpanded());
        // getShortClassName is relative to the package and begins with a dot, which substring(1)
        // drops.
        assertEquals("SelectHistory", opened(activity, R.id.info_button).getComponent().getShortClassName().substring(1));
        assertEquals("SelectBookmarks", opened(activity, R.id.bookmarks).getComponent().getShortClassName().substring(1));
        Intent camera = opened(activity, R.id.camera);
        assertEquals("wellefen.intent.action.CAPTURE", camera.getAction());
        assertEquals("wellefen.plugin.ocr", camera.getPackage());

        // the notes shortcut shows once the notes list has been opened
        assertEquals(View.GONE, activity.findViewById(R.id.notes).getVisibility());
        // Opening the notes list from the menu starts an activity. That intent is taken off the
        // queue here so that opened() later reads the one started by the notes button.
        shadowOf(activity).clickMenuItem(R.id.action_notes);
        shadowOf(activity).getNextStartedActivity();
        TestSupport.search(controller, "house");
        awaitRecorded("en_US|house");
        // Back from the word returns to the home screen, where the notes button now shows.
        activity.onBackPressed();
        assertEquals("SelectNotes", opened(activity, R.id.notes).getComponent().getShortClassName().substring(1));
    }

    @Test
    public void randomWordAndWordOfTheDay() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        click(activity, R.id.word_du_jour);
        // The word is random, so the test checks only that a real page is shown, and it records
        // under whatever word the bar shows.
        assertTrue(TestSupport.pageText(activity).length() > 20);
        awaitRecorded("en_US|" + TestSupport.wordBar(activity));
        // Back returns to the home screen, where the random button that click() requires to be
        // visible is shown.
        activity.onBackPressed();
        TestSupport.settle();
        click(activity, R.id.action_random);
        awaitRecorded("en_US|" + TestSupport.wordBar(activity));
        // The menu item runs the same random lookup as the home-screen button.
        shadowOf(activity).clickMenuItem(R.id.action_random);
        TestSupport.settle();
        awaitRecorded("en_US|" + TestSupport.wordBar(activity));
        assertTrue(TestSupport.pageText(activity).length() > 20);
    }

    @Test
    public void switchesTheDictionaryLanguage() throws Exception {
        TestSupport.installPack("en_US");
        TestSupport.installPack("es_ES");
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        Spinner spinner = activity.findViewById(R.id.spinnerLanguages);
        // Position 1 is the second pack installed above, es_ES.
        spinner.setSelection(1); // Spanish
        TestSupport.idle();
        TestSupport.search(controller, "casa");
        assertEquals("casa", TestSupport.wordBar(activity));
        assertTrue(TestSupport.pageText(activity).contains("Edificio para habitar.\n\nVéase hogar.\n\nSource: Spanish Wiktionary"));
        awaitRecorded("es_ES|casa");

        // A "language" extra on the search intent switches the dictionary and the spinner back to
        // en_US, at position 0.
        TestSupport.deliver(controller, new Intent(Intent.ACTION_SEARCH).putExtra("query", "water").putExtra("language", "en_US"));
        assertEquals("water", TestSupport.wordBar(activity));
        assertEquals(0, spinner.getSelectedItemPosition());
        awaitRecorded("en_US|water");

        assertTrue(TestSupport.follow(activity, "wikt://es/hogar"));
        assertEquals("hogar", TestSupport.wordBar(activity));
        assertEquals(1, spinner.getSelectedItemPosition());
        awaitRecorded("es_ES|hogar");

        // back restores the language of the previous word
        activity.onBackPressed();
        TestSupport.settle();
        assertEquals("water", TestSupport.wordBar(activity));
        // The restored language must also be the one stored in the preferences, not only the one
        // shown by the spinner.
        assertEquals("en_US", DictionaryBase.currentLanguage(activity.preferences, activity));
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    private static void click(DictionaryView activity, int id) throws InterruptedException {
        // Asserting visibility first makes a hidden button fail here, instead of as a wrong result
        // later; settle() waits for the work the click starts.
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        activity.findViewById(id).performClick();
        TestSupport.settle();
    }

    private static Intent opened(DictionaryView activity, int id) throws InterruptedException {
        click(activity, id);
        // This returns the oldest started intent not yet taken, so any earlier starts must be
        // consumed before it is called.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The toolbar's up arrow, or null when it is not shown. */
    private static View upButton(DictionaryView activity) {
        // The first direct ImageButton child of the toolbar is taken as the up arrow; any other
        // ImageButton child would be returned in its place.
        ViewGroup toolbar = activity.findViewById(R.id.my_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        return null;
    }

    /** Lets the last message time out. */
    private static void idleMessages() {
        // This advances the main looper's clock by five seconds, running every delayed task that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits for the lookup's history thread, which the app starts and does not keep. */
    private static void awaitRecorded(String key) throws InterruptedException {
        // The history thread is not kept by the app, so joinThreads() waits for it. The key is
        // used as the assertion message to show which word failed to record.
        TestSupport.joinThreads();
        assertTrue(key, DictionaryBase.pageCache.containsKey(key) && DictionaryBase.database.hasHistory(key));
    }
}
