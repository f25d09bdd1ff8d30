/*
 * Checks how the main screen handles links tapped in a page, and how DictionaryBase builds a
 * page's HTML and CSS from the preferences. linksInsideAPage drives one launched DictionaryView
 * through TestSupport.follow, whose boolean tells whether the app took the link itself (true) or
 * left it to the WebView (false). Later links build on state left by earlier ones, such as the
 * word bar text. pageAndStyleRules calls buildPage directly with one preferences object that it
 * changes between calls, so each block sees every setting written above it.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppUtils;

/** Links inside a page, and the rules a page is built by (buildPage, buildCss, showLookupResult). */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    /**
     * The table, row and cells carry colours both as bgcolor attributes and in style, so the tests
     * can see which ones buildPage renames in the dark theme.
     */
    private static final String TABLE = "<table bgcolor=red style='background:blue'><tr bgcolor=x><th style=\"background:y\">1</th><td bgcolor=z>2</td></tr></table>";

    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    @Test
    public void linksInsideAPage() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        // The engine is started with SUCCESS before the tts: link, so the speech goes to it and
        // can be read back from its shadow.
        TextToSpeech tts = TestSupport.startTts(TextToSpeech.SUCCESS);
        TestSupport.search(controller, "house");
        // A wi: link and a Wiktionary link for another word both become a search. The word bar
        // gets the word, with the underscore read as a space and the #English anchor dropped.
        assertTrue(TestSupport.follow(activity, "wi:home"));
        assertEquals("home", TestSupport.wordBar(activity));
        assertTrue(TestSupport.follow(activity, "https://en.wiktionary.org/wiki/ice_cream#English"));
        assertEquals("ice cream", TestSupport.wordBar(activity));
        // the WebView itself loads the shown word's Wiktionary page, other Wiktionary pages and other https sites
        assertFalse(TestSupport.follow(activity, "https://en.wiktionary.org/wiki/ice_cream"));
        assertFalse(TestSupport.follow(activity, "https://en.wiktionary.org/wiki/Help:Contents"));
        assertFalse(TestSupport.follow(activity, "https://example.com/wiki/house"));
        assertEquals("ice cream", TestSupport.wordBar(activity));

        // The tts: payload is URL-decoded before it is spoken (%20 becomes a space), and a toast
        // says everything is being spoken.
        assertTrue(TestSupport.follow(activity, "tts:hello%20there"));
        assertEquals(activity.getString(R.string.speaking_all), ShadowToast.getTextOfLatestToast());
        assertEquals("hello there", shadowOf(tts).getLastSpokenText());

        assertTrue(TestSupport.follow(activity, "action:help"));
        assertEquals(ShowHelp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(TestSupport.follow(activity, "conj://es/hablar/ar%7Chabl"));
        Intent conjugator = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainConjugator.class.getName(), conjugator.getComponent().getClassName());
        assertEquals("es", conjugator.getStringExtra("lang"));
        assertEquals("hablar", conjugator.getStringExtra("lemma"));
        assertEquals("ar|habl", conjugator.getStringExtra("modifier"));

        // Store and browser links need an app that views their scheme, which installViewer
        // registers; following a store link also writes today's date to promo_date.
        TestSupport.installViewer("com.example.store/.Store", "market");
        assertTrue(TestSupport.follow(activity, "market://details?id=wellefen.pack.lang.es_ES"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=wellefen.pack.lang.es_ES", store.getDataString());
        assertEquals(AppUtils.getDate(), activity.preferences.getString("promo_date", null));

        TestSupport.installViewer("com.example.browser/.Browser", "http");
        assertTrue(TestSupport.follow(activity, "http://example.com/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/page", browser.getDataString());
        // None of the outside links changed the word bar.
        assertEquals("ice cream", TestSupport.wordBar(activity));
    }

    @Test
    public void pageAndStyleRules() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = TestSupport.prefs();
        // With default preferences the page has the HTML 4.01 doctype and ends the body with two
        // <br>. It uses the light colours, a 32px right margin for left-to-right text and a 1.0em
        // font, and has no line-height rule.
        String light = DictionaryBase.buildPage(TABLE, false, preferences, app);
        assertTrue(light.startsWith("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"><html><head>"));
        assertTrue(light.endsWith("<body>" + TABLE + "<br><br></body></html>"));
        assertTrue(light.contains("body{background-color:#f5f3ea;color:#202020;margin-right:32px}"));
        assertTrue(light.contains(" body {font-size:1.0em;padding:.6em;"));
        assertFalse(light.contains("line-height: "));

        // A right-to-left page sets dir on html, moves the 32px margin to the left and indents
        // definitions from the right.
        String rtl = DictionaryBase.buildPage("x", true, preferences, app);
        assertTrue(rtl.contains("<html dir ='rtl'>"));
        assertTrue(rtl.contains("margin-left:32px}"));
        assertTrue(rtl.contains("dd{line-height:1.5em;margin-right:1.6em;"));

        // Turning theme_auto off with theme dark, fontsize2 20, interlinea 150% and uppercase on
        // gives dark colours, a line-height rule for list items, small caps and a 1.3em font. The
        // dark page also renames bgcolor to dummy1 and background in style to dummy0, so the
        // table's own colours no longer apply.
        preferences.edit().putBoolean("theme_auto", false).putString("theme", "dark").putInt("fontsize2", 20)
                .putString("interlinea", "150%").putBoolean("uppercase", true).commit();
        String dark = DictionaryBase.buildPage(TABLE, false, preferences, app);
        assertTrue(dark.contains(" A{color:#8ab4f8;} body{background-color:#303030;color:#e0e0e0;"));
        assertTrue(dark.contains(" li {line-height: 150%;} body {font-variant: small-caps;font-size:1.3em;"));
        assertTrue(dark.contains("<table dummy1=red style='dummy0:blue'><tr dummy1=x><th style=\"dummy0:y\">1</th><td dummy1=z>2</td></tr></table>"));
        // Portuguese and Italian tables keep their row and cell colours
        preferences.edit().putString("dictionary", "pt_BR").commit();
        // For pt_BR only the table tag's colours are renamed; the row's and cells' stay.
        assertTrue(DictionaryBase.buildPage(TABLE, false, preferences, app)
                .contains("<table dummy1=red style='dummy0:blue'><tr bgcolor=x><th style=\"dummy0:y\">1</th><td bgcolor=z>2</td></tr></table>"));
    }

    @Test
    public void noteInTheHeaderAndAttribution() throws Exception {
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView activity = controller.get();
        // The note is stored after launch and still shows, so it is read when the search runs.
        fresh.db.insertNote("en_US", "ice cream", "my <b>own</b> note\nline two", "", "", 1L);
        activity.preferences.edit().putString("note_position", "header").commit();
        TestSupport.search(controller, "ice cream");
        // In the header position the note fieldset comes right after <body> and before the
        // definitions, followed by one <br>, with tags stripped and the newline drawn as <br>. The
        // source line links the word's Wiktionary page, with the space written as an underscore.
        assertTrue(TestSupport.pageHtml(activity).contains("<body><fieldset><legend>Note</legend>my own note<br>line two</fieldset><br>"
                + "<ol><li>A frozen sweet food made from milk or cream.</li></ol>"
                + "<small>Source: <a href=\"https://en.wiktionary.org/wiki/ice_cream\">Wiktionary</a>, CC BY-SA</small><br><br><br><br></body>"));
    }
}
