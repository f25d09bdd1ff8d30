/*
 * Tests for the history, bookmark and note lists as the main screen opens them, and for the detail
 * pane on wide screens. Each test starts from a fresh en_US install, whose UserDB the test writes
 * to directly, plus a launched main screen. The open helper clicks a main-screen menu item, checks
 * that the result-bound intent targets the expected list, and builds that list. The tests then
 * compare rows, shared text, messages and database counts. The detail pane test also checks the
 * result codes the list returns: 2 with a key when a word is selected, and 3 with a URL when a
 * link is followed.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import wellefen.dictionary.backend.UserDB;

/** The history, bookmark and note lists as opened from the main screen, and their detail pane. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");
    private UserDB db;
    private ActivityController<DictionaryView> controller;
    private DictionaryView main;

    @Before
    public void setUp() throws Exception {
        // The rule's database is the one the app reads, so rows inserted here appear in the lists.
        db = fresh.db;
        controller = TestSupport.launch();
        main = controller.get();
    }

    /** Picks the main screen's menu item and starts the list it asked for. */
    private <T extends Activity> T open(int menuId, Class<T> list) throws InterruptedException {
        assertTrue(shadowOf(main).clickMenuItem(menuId));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Checking the target class here makes a wrong menu mapping fail at once rather than when
        // the list is built.
        assertEquals(list.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(list, started.intent).setup().get();
        // settle lets the list finish loading before rows are read.
        TestSupport.settle();
        return activity;
    }

    private static String rowText(Activity list, int row, int id) {
        // Pending adapter updates are applied first; row is a child index among the row views, not
        // a database position.
        TestSupport.idle();
        return ((TextView) TestSupport.rows(list).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Picks the menu item, then the positive button of the dialog it shows. */
    private static void confirm(Activity activity, int menuId) throws InterruptedException {
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
        // Presses the positive button of the latest dialog.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void bookmarks() throws Exception {
        TestSupport.search(controller, "house");
        ImageButton star = main.findViewById(R.id.action_star_filled);
        // The first click adds the bookmark and tints the star yellow, the second removes it and
        // tints it white, and the third adds it back for the list.
        star.performClick();
        assertEquals(new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP), star.getColorFilter());
        star.performClick();
        assertFalse(db.hasBookmark("en_US|house"));
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), star.getColorFilter());
        star.performClick();
        db.insertBookmark("en_US|cat", 5);

        SelectBookmarks list = open(R.id.action_bookmarks, SelectBookmarks.class);
        assertEquals("cat [English]", rowText(list, 0, R.id.word));
        assertEquals("house [English]", rowText(list, 1, R.id.word));
        assertTrue(shadowOf(list).clickMenuItem(R.id.share));
        // Sharing lists house before cat, the reverse of the rows shown.
        assertEquals("house [English]\ncat [English]\n", TestSupport.sharedText(list));

        // opening a row looks the word up in a main screen above the list
        TestSupport.rows(list).getChildAt(1).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        DictionaryView lookup = Robolectric.buildActivity(DictionaryView.class, search).setup().get();
        TestSupport.settle();
        assertEquals("house", TestSupport.wordBar(lookup));

        assertTrue(shadowOf(list).clickMenuItem(R.id.info));
        // The info item deletes the checked rows; with none checked it only shows a message.
        assertEquals("Select some entries first", TestSupport.message(list));
        TestSupport.check(list, 0);
        assertTrue(shadowOf(list).clickMenuItem(R.id.info));
        assertEquals("Deleted", TestSupport.message(list));
        assertEquals(List.of("en_US|house"), db.getBookmarks(false, null));
        assertEquals("house [English]", rowText(list, 0, R.id.word));

        // Deleting everything also closes the list, and sharing afterwards reports that nothing is
        // left.
        confirm(list, R.id.deleteAll);
        assertEquals(0, db.getBookmarksCount(null));
        assertTrue(list.isFinishing());
        assertTrue(shadowOf(list).clickMenuItem(R.id.share));
        assertEquals("No bookmarks", TestSupport.message(list));
    }

    @Test
    public void history() throws Exception {
        db.insertHistory("en_US|cat", 5);
        TestSupport.search(controller, "house");
        // history_size is a string preference. At "1" only one of the two entries is listed, and
        // it is house.
        TestSupport.prefs().edit().putString("history_size", "1").commit();

        SelectHistory list = open(R.id.action_history, SelectHistory.class);
        assertEquals(1, TestSupport.rows(list).getCount());
        assertEquals("house [English]", rowText(list, 0, R.id.word));
        // The time column starts with hours and minutes.
        assertTrue(rowText(list, 0, R.id.time).matches("\\d+:\\d\\d.*"));
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_share));
        assertEquals("house [English]\n", TestSupport.sharedText(list));
        TestSupport.check(list, 0);
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_delete_checked));
        assertEquals("Deleted", TestSupport.message(list));
        assertEquals(0, db.getHistoryCount());
        // Deleting again with an empty list gives a different message from the "nothing selected"
        // case.
        assertTrue(shadowOf(list).clickMenuItem(R.id.menu_delete_checked));
        assertEquals("The list is empty", TestSupport.message(list));

        db.insertHistory("en_US|cat", 5);
        TestSupport.prefs().edit().putBoolean("history_show_timestamp", false).commit();
        list = open(R.id.action_history, SelectHistory.class);
        // With timestamps off, the row has no time view at all, not just an empty one.
        assertNull(TestSupport.rows(list).getChildAt(0).findViewById(R.id.time));
        confirm(list, R.id.menu_delete_all);
        assertEquals(0, db.getHistoryCount());
        assertTrue(list.isFinishing());

        TestSupport.prefs().edit().putString("history_size", "0").commit();
        // Earlier intents are cleared, so the null below shows that the main screen started
        // nothing.
        shadowOf(main).clearNextStartedActivities();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_history));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("No History", ShadowToast.getTextOfLatestToast());

        // a list that turns the Dark theme's night mode on as it opens (the first screen of a new process) is dark
        TestSupport.prefs().edit().putBoolean("theme_auto", false).putString("theme", "dark").commit();
        // The list is built directly, with no main screen before it.
        list = Robolectric.buildActivity(SelectHistory.class).setup().get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, list.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void fastScrollThumbReachesTheEnd() throws Exception {
        // Sixty entries make the list longer than the screen.
        for (int i = 0; i < 60; i++) db.insertHistory("en_US|w" + i, 100 - i);
        ListView rows = TestSupport.rows(Robolectric.buildActivity(SelectHistory.class).setup().get());
        // Touches go to the list's parent, where the thumb is handled.
        View list = (View) rows.getParent();
        // the thumb starts at the top of the right edge
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}})
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], list.getWidth() - 2, e[1], 0));
        // Position 59 is the 60th and last row, so the drag scrolled to the end.
        assertEquals(59, rows.getLastVisiblePosition());
    }

    @Test
    public void notes() throws Exception {
        db.insertNote("en_US", "house", "a big one", "", "", 5);
        db.insertNote("en_US", "cat", "meows", "", "", 5);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notes));
        ActivityController<SelectNotes> notes = Robolectric.buildActivity(SelectNotes.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        SelectNotes list = notes.get();
        assertEquals("cat [English]", rowText(list, 0, R.id.word));
        assertEquals("meows", rowText(list, 0, R.id.description));
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_share));
        // Each shared note is the word line, the note line, then a blank line; house comes before
        // cat.
        assertEquals("house [English]\na big one\n\ncat [English]\nmeows\n\n", TestSupport.sharedText(list));

        // a long press edits the note
        TestSupport.rows(list).getChildAt(1).performLongClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // Editing starts for a result with request code 6 and the current note as an extra.
        assertEquals(6, edit.requestCode);
        assertEquals("a big one", edit.intent.getStringExtra("note"));

        // the button adds a note with a word of its own
        list.findViewById(R.id.fb_add_note).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(EditNote.class.getName(), add.intent.getComponent().getClassName());
        // Without a word extra, the editor asks for a word of its own.
        assertNull(add.intent.getStringExtra("word"));
        Intent saved = new Intent().putExtra("lang", "en_US").putExtra("word", "dog").putExtra("note", "barks");
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, saved);
        // A 1 ms idle runs the posted work that saves the note and refreshes the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("barks", db.getNote("en_US", "dog"));
        // The activity is fetched again from its controller before its rows are read.
        list = notes.get();
        assertEquals("dog [English]", rowText(list, 1, R.id.word));

        TestSupport.check(list, 0);
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_bar_delete));
        assertEquals("Deleted", TestSupport.message(list));
        assertFalse(db.hasNote("en_US", "cat"));
        // Deleting all notes also closes the list.
        confirm(list, R.id.action_bar_delete_all);
        assertEquals(0, db.getNotesCount(null));
        assertTrue(list.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void detailPane() throws Exception {
        TestSupport.search(controller, "house");
        main.findViewById(R.id.action_star_filled).performClick();
        TestSupport.search(controller, "home");
        // House is bookmarked by the star, then home is searched and bookmarked, so the main
        // screen shows home when the list opens.
        db.insertBookmark("en_US|home", 5);

        // the word shown on the main screen is selected and handed back
        SelectBookmarks list = open(R.id.action_bookmarks, SelectBookmarks.class);
        WebView page = list.findViewById(R.id.webView);
        assertEquals("home", ((TextView) list.findViewById(R.id.wordText)).getText().toString());
        TestSupport.rows(list).getChildAt(1).performClick();
        TestSupport.settle();
        assertEquals("house", ((TextView) list.findViewById(R.id.wordText)).getText().toString());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("A building where people live."));
        // Selecting a word sets result code 2 with the word's key, for the main screen to show
        // later.
        assertEquals(2, shadowOf(list).getResultCode());
        assertEquals("en_US|house", shadowOf(list).getResultIntent().getStringExtra("key"));

        list.findViewById(R.id.bookmarkButton).performClick();
        // The pane's bookmark button toggles the shown word's bookmark off.
        assertFalse(db.hasBookmark("en_US|house"));

        list.findViewById(R.id.noteButton).performClick();
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("house", edit.intent.getStringExtra("word"));
        Intent saved = new Intent().putExtra("lang", "en_US").putExtra("word", "house").putExtra("note", "my note");
        shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, saved);
        TestSupport.settle();
        // After the saved note comes back, the page is reloaded with the note at the end of its
        // fieldset.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("my note</fieldset>"));

        TextToSpeech tts = TestSupport.startTts(TextToSpeech.SUCCESS);
        list.findViewById(R.id.speakButton).performClick();
        assertEquals("house", shadowOf(tts).getLastSpokenText());
        list.findViewById(R.id.speakPageButton).performClick();
        // The page button speaks the page text, whose last spoken part is the note.
        assertEquals("my note", shadowOf(tts).getLastSpokenText());

        // the result the main screen gets when the list closes
        shadowOf(main).receiveResult(list.getIntent(), 2, shadowOf(list).getResultIntent());
        // The result is delivered and the main screen is paused and resumed, so it acts on the key
        // and shows house.
        controller.pause().resume();
        TestSupport.settle();
        assertEquals("house", TestSupport.wordBar(main));

        // a link in the page goes back to the main screen
        assertTrue(TestSupport.follow(list, "wi:home"));
        // A followed link returns code 3 with its URL and closes the list.
        assertEquals(3, shadowOf(list).getResultCode());
        assertEquals("wi:home", shadowOf(list).getResultIntent().getStringExtra("url"));
        assertTrue(list.isFinishing());
    }
}
