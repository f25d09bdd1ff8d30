/*
 * Robolectric tests that pin down how UserDB lists, counts, looks up and deletes history,
 * bookmark, note and category rows. Each test seeds rows through the insert calls and then checks
 * the query calls against them. The last int of each insert is a sort key, with larger values
 * first in history. It also decides visibility: a negative value keeps the row out of every list,
 * count and lookup these tests make.
 */
package wellefen.dictionary.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wellefen.dictionary.TestSupport;

/** The rules of the user database that the history, bookmark and note lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class UserDBTest {
    private UserDB db;

    /**
     * Runs before every test, so no test depends on the db field that another test left behind.
     */
    @Before
    public void setUp() throws Exception {
        db = TestSupport.freshInstall();
    }

    /**
     * Gives the word exactly the one named category, found through getCategoryId, so callers
     * insert the category before assigning to it.
     */
    private void assign(String word, String category) {
        db.assignCategories(word, new ArrayList<>(List.of(db.getCategoryId(category))));
    }

    @Test
    public void hiddenRowsAreSkipped() {
        db.insertHistory("en|cat", 10);
        db.insertHistory("en|dog", -20);
        db.insertBookmark("en|cat", 10);
        db.insertBookmark("en|dog", -20);
        db.insertNote("en", "cat", "c", "", "", 10);
        db.insertNote("en", "dog", "d", "", "", -20);
        db.insertCategory("pets", -5, "", "");

        // With true, each history entry gets its number appended after a second '|', here 10.
        assertEquals(List.of("en|cat|10"), db.getHistory(true));
        assertEquals(List.of("en|cat"), db.getBookmarks(false, null));
        assertEquals(List.of("en|cat"), db.getNotes(false, null));
        assertEquals(1, db.getHistoryCount());
        assertEquals(1, db.getBookmarksCount(null));
        assertEquals(1, db.getNotesCount(null));
        assertFalse(db.hasBookmark("en|dog"));
        assertFalse(db.hasHistory("en|dog"));
        assertNull(db.getNote("en", "dog"));
        // The only category, pets, was inserted with -5, so no name is expected.
        assertTrue(db.getCategoryNames().isEmpty());
        // a hidden category of the same name does not block a new one
        assertTrue(db.insertCategory("pets", 5, "", ""));
        // Once a visible pets exists, another insert of that name returns false.
        assertFalse(db.insertCategory("pets", 6, "", ""));
    }

    @Test
    public void categoryFilters() {
        db.insertBookmark("en|cat", 1);
        db.insertBookmark("en|dog", 2);
        db.insertBookmark("en|oak", 3);
        db.insertNote("en", "cat", "c", "", "", 1);
        db.insertNote("en", "oak", "o", "", "", 3);
        db.insertCategory("pets", 1, "", "");
        db.insertCategory("trees", 1, "", "");
        assign("en|cat", "pets");
        assign("en|dog", "pets");

        assertEquals(3, db.getBookmarks(false, null).size());
        // An empty name selects bookmarks in no category, and en|oak is the only one.
        assertEquals(List.of("en|oak"), db.getBookmarks(false, ""));
        assertEquals(List.of("en|cat", "en|dog"), db.getBookmarks(false, "pets"));
        assertTrue(db.getBookmarks(false, "trees").isEmpty());
        // an unknown name filters nothing for the list, but counts nothing
        assertEquals(3, db.getBookmarks(false, "none").size());
        assertEquals(0, db.getBookmarksCount("none"));
        assertEquals(2, db.getBookmarksCount("pets"));
        assertEquals(List.of("en|oak"), db.getNotes(false, ""));
        assertEquals(List.of("en|cat"), db.getNotes(false, "pets"));
        // Notes differ from bookmarks here: an unknown name yields an empty list.
        assertTrue(db.getNotes(false, "none").isEmpty());
        assertEquals(1, db.getNotesCount("pets"));

        // Drops only en|dog from pets; en|cat keeps its assignment.
        db.removeFromCategories("en|dog", new ArrayList<>(List.of(db.getCategoryId("pets"))));
        assertEquals(List.of("pets"), db.getCategoryNamesForWord("en|cat"));
        assertTrue(db.getCategoryNamesForWord("en|dog").isEmpty());

        // pets now holds only en|cat, so en|dog and en|oak survive.
        db.clearBookmarks("pets");
        assertEquals(List.of("en|dog", "en|oak"), db.getBookmarks(false, null));
        // An empty name clears the notes in no category, here en|oak.
        db.clearNotes("");
        assertEquals(List.of("en|cat"), db.getNotes(false, null));
        // deleting a category drops its assignments
        db.deleteCategory("pets");
        // en|cat has lost its category, so it now matches the empty-name filter.
        assertEquals(List.of("en|cat"), db.getNotes(false, ""));
        assertEquals(List.of("trees"), db.getCategoryNames());
    }

    @Test
    public void notesIgnoreCase() {
        db.insertNote("en", "apple", "one", "", "", 1);
        // The same word in another case replaces the first note, keeping the later spelling and
        // text.
        db.insertNote("en", "Apple", "two", "", "", 2);
        assertEquals(List.of("en|Apple"), db.getNotes(false, null));
        assertEquals("two", db.getNote("en", "APPLE"));
        assertTrue(db.hasNote("en", "apple"));
        // The language must match too: de finds nothing.
        assertNull(db.getNote("de", "apple"));
        db.deleteNote("en", "aPPle");
        assertFalse(db.hasNote("en", "Apple"));
    }

    @Test
    public void trimHistoryKeepsTheNewest() {
        for (int i = 1; i <= 4; i++)
            db.insertHistory("en|w" + i, i);
        // A negative limit is expected to remove nothing.
        db.trimHistory(-1);
        assertEquals(4, db.getHistoryCount());
        // Keeps the two largest numbers, w4 (4) and w3 (3), largest first.
        db.trimHistory(2);
        assertEquals(List.of("en|w4", "en|w3"), db.getHistory(false));
        // a word looked up again moves to the top instead of adding a row
        db.insertHistory("en|w3", 9);
        assertEquals(List.of("en|w3|9", "en|w4|4"), db.getHistory(true));
        // A limit of 0 empties the history.
        db.trimHistory(0);
        assertEquals(0, db.getHistoryCount());
    }
}
