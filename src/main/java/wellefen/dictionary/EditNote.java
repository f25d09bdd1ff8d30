/*
 * Edits the note attached to one word of one language, or creates a new word with its note when
 * the launching Intent carries no "word" extra. onCreate reads the extras into the fields, and
 * every later handler depends on them. Save returns "lang", "word" and "note" with RESULT_OK.
 * Delete returns only "lang" and "word" with RESULT_OK. Leaving with changed text opens a
 * confirmation dialog whose "yes" answer clicks the save button, so saving from that dialog runs
 * through saveNote.
 */
package wellefen.dictionary;

import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;
import resources.StringRes;

import app.ui.NavigationCheck;

import androidx.appcompat.app.AlertDialog.Builder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;

import java.util.regex.Pattern;

public final class EditNote extends AppCompatActivity {

  /**
   * The first character must be a letter or hyphen; the rest may be letters, apostrophes, slashes,
   * dots, hyphens or whitespace. For example "o'clock" matches, but "'tis" and "3d" do not.
   */
  private final static Pattern wordPattern =
    Pattern.compile("[\\p{L}\\-][\\p{L}'/.\\-\\s]*");

  /**
   * originalNote is the note text as opened ("" when there was no note) and is compared with the
   * editor text to detect changes; word stays null for a new entry until saveNote accepts one.
   */
  private String originalNote, language, word;
  private boolean isNewWord = false;

  /**
   * The dialog gets language and word through its arguments rather than reading the activity's
   * fields, since it is a static nested fragment that the fragment manager can recreate on its
   * own.
   */
  private void showDeleteDialog() {
    var args = new Bundle();
    args.putString("lang", language);
    args.putString("word", word);
    var confirmDelete = new AskDeleteDialog();
    confirmDelete.setArguments(args);
    confirmDelete.show(getSupportFragmentManager(), "askdelete");
  }

  public static class AskDeleteDialog extends AppCompatDialogFragment {

    /**
     * Unlike saveNote's result, this one carries no "note" extra. If the fragment has lost its
     * activity, the click is only logged and nothing is returned.
     */
    private void confirmDelete(DialogInterface dialog, int which) {
      var activity = getActivity();
      if (activity != null) {
        var args = getArguments();
        String lang = args.getString("lang");
        String word = args.getString("word");
        var res = new Intent();
        res.putExtra("lang", lang);
        res.putExtra("word", word);
        activity.setResult(RESULT_OK, res);
        activity.finish();
      } else Log.i("EditNote", "AskDelete_DF.onClick: null getActivity()");
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
      dialog.cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // setCancelable(false) makes the two buttons the only way to close the dialog, so back and
      // outside touches do not dismiss it.
      var confirmDialog = new Builder(getActivity())
        .setMessage(getString(StringRes.confirm_delete))
        .setCancelable(false)
        .setPositiveButton(getString(StringRes.yes), this::confirmDelete)
        .setNegativeButton(getString(StringRes.no), EditNote.AskDeleteDialog::cancelDelete);
      return confirmDialog.create();
    }
  }

  public static class CheckExitDialog extends AppCompatDialogFragment {

    /**
     * Clicking the save button routes this through saveNote, so validation still applies: an
     * invalid word or an empty new note leaves the activity open with the error shown.
     */
    private void confirmExit(DialogInterface dialog, int which) {
      Activity activity = getActivity();
      if (activity != null) {
        ((Button) activity.findViewById(IdRes.save_button)).performClick();
      } else Log.i("EditNote", "CheckExit_DF.onClick: null getActivity()");
    }

    /**
     * Finishes with RESULT_CANCELED and no extras, so the edits are dropped.
     */
    private void discardExit(DialogInterface dialog, int which) {
      Activity activity = getActivity();
      if (activity != null) {
        activity.setResult(RESULT_CANCELED);
        activity.finish();
      } else Log.i("EditNote", "CheckExit_DF.onClick: null getActivity()");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      var confirmDialog = new Builder(getActivity())
        .setMessage(getString(StringRes.save_changes))
        .setCancelable(false)
        .setPositiveButton(getString(StringRes.yes), this::confirmExit)
        .setNegativeButton(getString(StringRes.no), this::discardExit);
      return confirmDialog.create();
    }
  }

  /**
   * Back and the Up arrow both come here. Only the note text is compared, so an unchanged note
   * finishes at once without setting a result, even if a new word was typed.
   */
  private void handleExit() {
    var editView = (EditText) findViewById(IdRes.note_text);
    if (readText(editView).equals(originalNote)) finish();
    else new CheckExitDialog().show(getSupportFragmentManager(), "checkexit");
  }

  private String readText(EditText editView) {
    return editView.getText().toString();
  }

  /**
   * For a new entry, the word is trimmed and validated before the note is read, and the word field
   * is only assigned once it passes; for example "  run " is stored as "run".
   */
  private void saveNote(View v) {
    if (isNewWord) {
      EditText wordEdit = findViewById(IdRes.word_text);
      String w = wordEdit.getText().toString().trim();
      if (w.isEmpty() || !wordPattern.matcher(w).matches()) {
        wordEdit.setError(getString(StringRes.invalid_entry));
        return;
      }
      word = w;
    }

    EditText editView = findViewById(IdRes.note_text);
    String newNote = readText(editView);

    // A new entry needs note text, but an existing note may be cleared; that is returned as an
    // empty "note" when the original was not empty.
    if (isNewWord && newNote.isEmpty()) {
      editView.setError(getString(StringRes.invalid_entry));
      return;
    }
    // When the note is unchanged, no result is set before finish, so the caller receives Android's
    // default RESULT_CANCELED.
    if (!newNote.equals(originalNote)) {
      Intent res = new Intent();
      res.putExtra("lang", language);
      res.putExtra("word", word);
      res.putExtra("note", newNote);
      setResult(RESULT_OK, res);
    }
    finish();
  }

  private void shareNote() {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(StringRes.note_subject));
    // Shares the current editor text, including unsaved edits, not originalNote.
    sendIntent.putExtra(Intent.EXTRA_TEXT, readText((EditText) findViewById(IdRes.note_text)));
    Intent shareIntent = Intent.createChooser(sendIntent, getString(StringRes.share_via));
    startActivity(shareIntent);
  }

  @Override
  public void onBackPressed() {
    handleExit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    word = getIntent().getStringExtra("word");
    // The assignment both stores the flag and picks the layout. Both layouts must provide
    // note_text, note_toolbar and save_button, and new_note must also provide word_text.
    if ((isNewWord = word == null)) {
      setContentView(LayoutRes.new_note);
      setTitle(StringRes.new_note_title);
    } else setContentView(LayoutRes.edit_note);

    Toolbar activity_toolbar = findViewById(IdRes.note_toolbar);
    setSupportActionBar(activity_toolbar);
    var actionBar = getSupportActionBar();
    // The Up arrow is shown only when NavigationCheck reports no back button.
    if (actionBar != null)
      actionBar.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));

    // Sends system back presses through onBackPressed, so they reach handleExit and its
    // unsaved-changes check.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
          Log.d("EditNote", "handleOnBackPressed");
          onBackPressed();
        }
      });

    language = getIntent().getStringExtra("lang");

    // Initialize text UI element
    if ((originalNote = getIntent().getStringExtra("note")) == null)
      originalNote = "";

    // Clearing and then appending, rather than calling setText with the note, leaves the cursor
    // after the existing text.
    if (!originalNote.isEmpty()) {
      var editView = (EditText) findViewById(IdRes.note_text);
      editView.setText("");
      editView.append(originalNote);
    }
    Button saveButton = (Button) findViewById(IdRes.save_button);
    saveButton.setOnClickListener(v -> saveNote(v));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // New entries get no share or delete items; returning true still lets the (empty) menu be
    // created.
    if (!isNewWord) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(MenuRes.edit_note, menu);
      menu.findItem(IdRes.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      menu.findItem(IdRes.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      handleExit();
      return true;
    } else if (id == IdRes.share) {
      shareNote();
      return true;
    } else if (id == IdRes.delete) {
      showDeleteDialog();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
