/*
 * Drives the note editor, the notes and bookmarks lists and the category manager through
 * Robolectric, against the database the FreshApp rule prepares for en_US, and checks both the
 * screens and what lands in fresh.db. Each test builds the screen under test, acts on its views or
 * menu items, then lets TestSupport settle pending work before asserting. Results between screens
 * are passed by hand. The main screen's started intent is fed to a newly built editor, and the
 * editor's result code and intent go back through receiveResult. The order start, edit, finish,
 * receive must therefore be kept.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The note editor as the word bar and the notes list open it, and the categories of the lists. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Each test gets a fresh app and database in the en_US locale, reached through fresh.db.
     */
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    private static EditNote editor(Intent intent) {
        // setup() runs create, start and resume, so the editor's fields exist and are filled from
        // the intent extras before a test types into them.
        return Robolectric.buildActivity(EditNote.class, intent).setup().get();
    }

    /**
     * setText replaces the whole field, so a later call overwrites the earlier text rather than
     * adding to it.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the name into the category dialog on screen and confirms it; returns the field. */
    private static EditText nameCategory(String name) throws InterruptedException {
        // Settling first lets the dialog opened by the preceding menu click or row button appear,
        // so getLatestDialog finds it and not an older one.
        TestSupport.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.categoryInput);
        input.setText(name);
        dialog.findViewById(R.id.okButton).performClick();
        // Settling again lets the add or rename reach the database and any refusal message appear
        // before the caller asserts.
        TestSupport.settle();
        return input;
    }

    /**
     * Each category id is looked up by name, so the categories must already exist; the whole list
     * is then assigned to the key, written as language|word, in one call.
     */
    private void assign(String word, String... categories) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String category : categories) ids.add(fresh.db.getCategoryId(category));
        fresh.db.assignCategories(word, ids);
    }

    @Test
    public void noteFromWordBar() throws Exception {
        // The word bar's note button starts the editor for result with request code 6. Saved HTML
        // is stored exactly as typed, but the page shows it in a Note fieldset after the
        // attribution, with the bold tags stripped and the newline drawn as <br>.
        ActivityController<DictionaryView> controller = TestSupport.launch();
        DictionaryView main = controller.get();
        TestSupport.search(controller, "house");
        main.findViewById(R.id.action_edit_note).performClick();
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(6, edit.requestCode);
        EditNote note = editor(edit.intent);
        type(note, R.id.note_text, "<b>big</b>\nred");
        note.findViewById(R.id.save_button).performClick();
        assertTrue(note.isFinishing());
        // receiveResult needs the intent that was started to match the request; the main screen
        // writes the note only on this path, so skipping it leaves the database empty.
        shadowOf(main).receiveResult(edit.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        TestSupport.settle();
        assertEquals("<b>big</b>\nred", fresh.db.getNote("en_US", "house"));
        assertTrue(TestSupport.pageHtml(main).contains("CC BY-SA</small><br><br><fieldset><legend>Note</legend>big<br>red</fieldset>"));

        // deleting asks first, then the main screen drops the note and redraws the page
        main.findViewById(R.id.action_edit_note).performClick();
        edit = shadowOf(main).getNextStartedActivityForResult();
        note = editor(edit.intent);
        // The second editor opens with the saved text, so the main screen passes the stored note
        // back in.
        assertEquals("<b>big</b>\nred", ((EditText) note.findViewById(R.id.note_text)).getText().toString());
        assertTrue(shadowOf(note).clickMenuItem(R.id.delete));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // After a confirmed delete the result carries no note extra, and the main screen treats
        // that as removing the note.
        assertNull(shadowOf(note).getResultIntent().getStringExtra("note"));
        shadowOf(main).receiveResult(edit.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        TestSupport.settle();
        assertFalse(fresh.db.hasNote("en_US", "house"));
        assertFalse(TestSupport.pageHtml(main).contains("fieldset"));
    }

    @Test
    public void leavingTheEditor() throws Exception {
        // All three editors come from one intent with an existing note. The first is left
        // unchanged, so back finishes at once as cancelled. The second is edited and back asks
        // first; the negative button discards with a cancelled result. The third answers positive,
        // which saves and returns the new text with RESULT_OK.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNote.class)
                .putExtra("lang", "en_US").putExtra("word", "house").putExtra("note", "old");
        EditNote note = editor(intent);
        // Share sends the text as it stands in the field, here the note taken from the intent.
        assertTrue(shadowOf(note).clickMenuItem(R.id.share));
        assertEquals("old", TestSupport.sharedText(note));
        // unchanged: no question
        note.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());

        note = editor(intent);
        type(note, R.id.note_text, "new");
        note.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(note.isFinishing());
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(note.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(note).getResultCode());

        note = editor(intent);
        type(note, R.id.note_text, "new");
        note.getOnBackPressedDispatcher().onBackPressed();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        assertEquals("new", shadowOf(note).getResultIntent().getStringExtra("note"));
    }

    @Test
    public void newNoteNeedsAWordAndText() {
        // as the notes list's button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNote.class)
                .putExtra("note", "").putExtra("lang", "en_US");
        // With an empty note and no word extra the editor is titled New note and its word field is
        // used. Save refuses a bad word, then an empty note, each by an error on the field, and
        // the editor does not finish.
        EditNote note = editor(intent);
        assertEquals("New note", note.getTitle().toString());
        EditText word = note.findViewById(R.id.word_text);
        // Both an empty word and one starting with a digit get the same error.
        for (String bad : new String[] {"", "3d"}) {
            type(note, R.id.word_text, bad);
            note.findViewById(R.id.save_button).performClick();
            assertEquals("Enter a valid text", word.getError().toString());
        }
        // Surrounding spaces are trimmed and the apostrophe is accepted, so " l'eau " comes back
        // as "l'eau".
        type(note, R.id.word_text, " l'eau ");
        note.findViewById(R.id.save_button).performClick();
        assertEquals("Enter a valid text", ((EditText) note.findViewById(R.id.note_text)).getError().toString());
        assertFalse(note.isFinishing());
        type(note, R.id.note_text, "water");
        note.findViewById(R.id.save_button).performClick();
        assertTrue(note.isFinishing());
        assertEquals("l'eau", shadowOf(note).getResultIntent().getStringExtra("word"));
    }

    @Test
    public void categories() throws Exception {
        // A note is stored first, since the category actions are tried on a list that has an
        // entry.
        fresh.db.insertNote("en_US", "cat", "c", "", "", 1);
        ActivityController<SelectNotes> notes = Robolectric.buildActivity(SelectNotes.class).setup();
        assertTrue(shadowOf(notes.get()).clickMenuItem(R.id.action_add_category));
        // One menu click serves all three names, because a refused name leaves the same dialog
        // open and nameCategory confirms it again. A blank name and "my list" both get the error
        // on the field. A repeated "pets" gets a message instead.
        assertEquals("Enter a category name", nameCategory(" ").getError().toString());
        assertEquals("Enter a category name", nameCategory("my list").getError().toString());
        nameCategory("pets");
        assertEquals(List.of("pets"), fresh.db.getCategoryNames());
        TestSupport.settle();
        assertTrue(shadowOf(notes.get()).clickMenuItem(R.id.action_add_category));
        nameCategory("pets");
        assertEquals("A category with this name already exists", TestSupport.message(notes.get()));

        // Both bookmarks carry pets and only cat carries animals. Over the two checked rows,
        // animals is therefore partial, pets is on for all and fruit is on for none, which the
        // dialog shows as three different states.
        fresh.db.insertCategory("animals", 1, "", "");
        fresh.db.insertCategory("fruit", 1, "", "");
        fresh.db.insertBookmark("en_US|cat", 1);
        fresh.db.insertBookmark("en_US|dog", 1);
        assign("en_US|cat", "animals", "pets");
        assign("en_US|dog", "pets");
        SelectBookmarks list = Robolectric.buildActivity(SelectBookmarks.class).setup().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.assignCategory));
        assertEquals("Select some entries first", TestSupport.message(list));
        // The first assign click, with nothing checked, only shows a message; rows 0 and 1 are
        // then the two bookmarks.
        TestSupport.check(list, 0);
        TestSupport.check(list, 1);
        assertTrue(shadowOf(list).clickMenuItem(R.id.assignCategory));
        TestSupport.settle();
        // animals (some checked items have it) stays as it is; fruit (none) is added, pets (all) removed by a tap on its row
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.categoryList);
        // The dialog lists categories by name (animals, fruit, pets), so child 1 is fruit and
        // child 2 is pets. A checkbox click and a row click both toggle, applying the new state to
        // every checked entry.
        choices.getChildAt(1).findViewById(R.id.categoryCheckbox).performClick();
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        dialog.findViewById(R.id.okButton).performClick();
        TestSupport.settle();
        assertEquals(List.of("animals", "fruit"), fresh.db.getCategoryNamesForWord("en_US|cat"));
        assertEquals(List.of("fruit"), fresh.db.getCategoryNamesForWord("en_US|dog"));
        // Both bookmarks are still listed after the categories change.
        assertEquals(2, TestSupport.rows(list).getCount());
    }

    @Test
    public void categoryManager() throws Exception {
        // The bookmarks list's categories menu starts the manager for result with request code 11.
        // The manager adds and renames through the same name dialog, with the same duplicate
        // check, and deletes the checked rows.
        fresh.db.insertCategory("pets", 1, "", "");
        fresh.db.insertCategory("animals", 1, "", "");
        ActivityController<SelectBookmarks> bookmarks = Robolectric.buildActivity(SelectBookmarks.class).setup();
        assertTrue(shadowOf(bookmarks.get()).clickMenuItem(R.id.categories));
        IntentForResult started = shadowOf(bookmarks.get()).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        CategoryManager manager = Robolectric.buildActivity(CategoryManager.class, started.intent).setup().get();
        ListView rows = manager.findViewById(R.id.category_list);

        assertTrue(shadowOf(manager).clickMenuItem(R.id.action_add));
        nameCategory("plants");
        assertTrue(shadowOf(manager).clickMenuItem(R.id.action_add));
        nameCategory("pets");
        assertEquals("A category with this name already exists", TestSupport.message(manager));
        // getCategoryNames keeps insertion order, while the manager's rows are in name order, so
        // row 0 below is animals.
        assertEquals(List.of("pets", "animals", "plants"), fresh.db.getCategoryNames());

        // Idling lets the list lay out its rows so that getChildAt returns them.
        TestSupport.idle();
        rows.getChildAt(0).findViewById(R.id.category_rename).performClick();
        TestSupport.settle();
        // The rename dialog opens filled with the row's current name.
        assertEquals("animals", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.categoryInput)).getText().toString());
        nameCategory("pets");
        assertEquals("A category with this name already exists", TestSupport.message(manager));
        // Row 0 is still animals, since the rename to pets was refused.
        rows.getChildAt(0).findViewById(R.id.category_rename).performClick();
        nameCategory("beasts");
        assertEquals(List.of("pets", "beasts", "plants"), fresh.db.getCategoryNames());

        assertTrue(shadowOf(manager).clickMenuItem(R.id.action_delete));
        assertEquals("Select some entries first", TestSupport.message(manager));
        // By name the rows are now beasts, pets, plants, so row 1 is pets; deleting it leaves
        // beasts and plants.
        rows.getChildAt(1).findViewById(R.id.category_check).performClick();
        assertTrue(shadowOf(manager).clickMenuItem(R.id.action_delete));
        assertEquals("Categories deleted", TestSupport.message(manager));
        assertEquals(List.of("beasts", "plants"), fresh.db.getCategoryNames());
        // The deletion leaves RESULT_OK as the manager's result for the list that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
    }
}
