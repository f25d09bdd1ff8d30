/*
 * Lists the words that have notes, read from the shared DictionaryBase.database, and hosts a
 * FlexListFragment that calls back into loadItems, getItemLayoutId, onItemRemoved and
 * onCheckedItemsAction to fill, draw and edit the list. Creating and editing notes goes through
 * EditNote by way of result launchers, whose callbacks feed onActivityResult with fixed request
 * codes; that method writes the note and recreates the activity so the list reloads. Categories
 * are created, assigned, managed and cleared through dialogs and CategoryManager, and the
 * currentCategory field filters the note queries used for listing, sharing and deleting. Export
 * and import go through a BackupHelper that works with this class as its BackupHost.
 */
package wellefen.dictionary;

import app.res.R;

import app.dictionary.AddCategoryDialog;
import app.dictionary.AssignCategoryDialog;
import wellefen.dictionary.backend.UserDB;

import app.ui.BackupHelper;
import app.ui.AppUtils;
import app.ui.BackupHost;
import app.ui.NavigationCheck;
import app.ui.ColorThemes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import wellefen.dictionary.backend.FlexListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of words for which the user has added notes.
 * It launches EditNote to create or edit a note, shares, exports and imports the notes,
 * and manages the categories of the notes (create, assign, sort, delete).
 */

public final class SelectNotes
        extends AppCompatActivity
        implements FlexListFragment.FlexListener, BackupHost {

    /**
     * Launchers are registered in field initializers, so registration happens before the activity
     * is created, as registerForActivityResult requires. This callback passes the result on as
     * request code 44, which matches no branch of onActivityResult of its own and so reaches
     * importExportHelper.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ActivityResultLauncher<Intent> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(44,result.getResultCode(), result.getData())
    );
    /**
     * Import results are passed on as request code 42 and, like code 44, end up in
     * importExportHelper.handleActivityResult.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ActivityResultLauncher<Intent> importLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(42,result.getResultCode(), result.getData())
    );
    /**
     * Results of the storage access picker started by launchSaf arrive here and go on as request
     * code 43.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ActivityResultLauncher<Intent> safLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(43,result.getResultCode(), result.getData())
    );
    /**
     * New-note results use request code 8, which onActivityResult handles in the same branch as an
     * edited note.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final ActivityResultLauncher<Intent> newNoteLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onActivityResult(8,result.getResultCode(), result.getData())
    );
    private SharedPreferences prefs;
    /**
     * The activity is passed twice, as the context and as the BackupHost that this class
     * implements; DictionaryBase.backupDirectory is read when the instance is constructed.
     */
    private final BackupHelper importExportHelper =
            new BackupHelper(this, this, false, DictionaryBase.backupDirectory);
    private boolean darkTheme;      // true if the theme is dark
    /**
     * Filter for the note queries: onCreate sets it to null on a fresh start, and
     * showCategoryAssignResult turns an empty value into the mark -1.
     */
    private String currentCategory;

    /** boolean Cache for the large-screen mode setting */
    boolean largeScreen ;

    /**
     * Opens EditNote with an empty note in the current language; the result comes back as request
     * code 8 and is stored by onActivityResult. If no activity can be found, nothing happens.
     */
    private void onAddNoteClick(View v) {
        try {
            Intent i = new Intent(this, EditNote.class);
            i.putExtra("note", "");
            i.putExtra("lang", DictionaryBase.currentLanguage(prefs, this));
            newNoteLauncher.launch(i);
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
    }

    @Override
    public boolean canSelectItems(boolean inSplitScreen) {
        // Items can be checked only in the single-pane list, never in split screen.
        return !inSplitScreen;
    }

    /**
     * Inserts the category named in the dialog result, stamped with the current Unix time in
     * seconds. On success the activity is recreated so the list and its fragments reload; on
     * failure a snackbar reports it.
     */
    private void onCategoryCreated(String requestKey, Bundle result) {
        // set the new category
        if (DictionaryBase.database.insertCategory(result.getString("category"), System.currentTimeMillis() / 1000L, "", "")) {
            recreate(); // complete refresh of all views
            // and fragments
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_catfailed), Snackbar.LENGTH_SHORT).show();
        }
    }

    private void showCategoryAssignResult(HashMap<String, Integer> revMap, final FlexListFragment flf,
                                          ArrayList<String> inAll, ArrayList<String> unChosen,
                                          String key, Bundle result) {
        // The mark tells the fragment which category the list is filtered on: null with no filter,
        // -1 for the empty category, otherwise the id from revMap, which is itself null if the
        // name is missing from the map.
        Integer mark = currentCategory == null ? null
                : (currentCategory.isEmpty() ? -1 : revMap.get(currentCategory));
        String info = flf.applyCheckedItemsAction(mark,inAll, unChosen, result, revMap);
        if (info != null) {
            Snackbar.make(findViewById(android.R.id.content), info, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Narrows two copies of the sorted category names over the checked notes: unChosen keeps
     * categories that no checked note has, and inAll keeps those that every checked note has.
     * Example: categories A, B and C, with note1 in A and B and note2 in B, give unChosen = [C]
     * and inAll = [B]. The dialog shows these lists, and its result goes to
     * showCategoryAssignResult together with the same lists and maps.
     */
    public void assignCategory(final FlexListFragment flf) {
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        ArrayList<String> categoryNames = DictionaryBase.database.getCategoryNames();
        Collections.sort(categoryNames);
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, Integer> revMap = new HashMap<>();
        DictionaryBase.database.loadCategoryMaps( map, revMap);
        // get applied categories, first the union, then the intersection,
        // for notes checked by the user
        ArrayList<String> unChosen = new ArrayList<>(categoryNames);
        ArrayList<String> inAll = new ArrayList<>(categoryNames);
        for (String key:flf.getCheckedKeys()) {
            ArrayList<String> chosen = DictionaryBase.database.getCategoryNamesForWord(key);
            unChosen.removeAll(chosen);
            inAll.retainAll(chosen);
        }
        // The result listener is registered before the dialog is shown, so the dialog's answer
        // under "assign_cat_key" has a receiver when it arrives.
        getSupportFragmentManager().setFragmentResultListener(
                "assign_cat_key", this,
                (requestKey, result) -> showCategoryAssignResult( revMap, flf, inAll, unChosen, requestKey, result));
        AssignCategoryDialog.newInstance(categoryNames,unChosen, inAll)
                .show(getSupportFragmentManager(), "assign_cat_dialog");
    }

    /**
     * A long click opens the note editor for that key, and returning true consumes the click.
     */
    @Override
    public boolean onItemLongClick(String key) {
        Log.i("SelectNotes", "edit, key: " + key);
        DictionaryBase.openNoteEditor(key, this);
        return true;
    }

    /**
     * Handles the results of the launched activities:
     * the EditNote activity that edits a listed or new note,
     * the CategoryManager, and the import/export helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 6 and 8 carry a note back from the editor. A null or empty note deletes the entry,
        // and if that leaves the current category with no notes the activity finishes and returns
        // before any recreate. Otherwise the note is stored with the current Unix time in seconds.
        if ((requestCode == 6) ||
                requestCode == 8) {
            if (resultCode == RESULT_OK) {
                String notes = data.getStringExtra("note");
                String lang = data.getStringExtra("lang");
                String word = data.getStringExtra("word");
                if (notes == null || notes.isEmpty()) {
                    DictionaryBase.database.deleteNote(lang,word);
                    if (DictionaryBase.database.getNotesCount(currentCategory) == 0) {
                        finish(); return;
                    }
                }
                else {
                    DictionaryBase.database.insertNote(lang, word, notes, "", "", // empty quotation, bibliography
                            System.currentTimeMillis() / 1000L);
                }
                // re-create the activity when we get the result
                Handler handler = new Handler();
                // The recreate is posted with a 1 ms delay instead of being called directly, so it
                // runs after this result callback has returned.
                handler.postDelayed(this::recreate, 1);
            }
        } else if (requestCode == 11) {
            // returning from the CategoryManager
            if (resultCode == RESULT_OK) {
                // Code 11 is the CategoryManager started from the options menu; only RESULT_OK
                // triggers a reload.
                recreate();
            }
        } else if (!importExportHelper.handleActivityResult(requestCode, resultCode, data)) {
            // fall back to superclass
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Finishes the activity when the user presses the back button.
     */
    @Override
    public void onBackPressed() {
        // Reached both as an override and through the OnBackPressedCallback registered in
        // onCreate.
        finish();
    }

    /**
     * If the large screen mode setting has changed, recreate the activity.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // largeScreen holds the value read in onCreate; a differing resource value after the
        // configuration change means another layout set applies, so the activity is rebuilt on a
        // posted call.
        if( largeScreen != getResources().getBoolean(R.bool.large_screen)) {
            Handler handler = new Handler();
            handler.postDelayed(this::recreate, 1);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Preferences, night mode and the note list are set up before super.onCreate and
        // setContentView, because the layout chosen depends on whether any note exists.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SelectColors.applyNightMode(prefs);
        largeScreen = getResources().getBoolean(R.bool.large_screen);
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        // A null category reads the notes of all categories; an empty result selects the
        // empty-state layout.
        ArrayList<String> words = DictionaryBase.database.getNotes(false, null);
        super.onCreate(icicle);
        setContentView(words.isEmpty() ? R.layout.selectfragment_empty_layout : R.layout.selectfragment_layout) ;
        // initialize the page cache if it has not already been done
        if (DictionaryBase.pageCache == null) {
            DictionaryBase.loadPageCache(this);
        }
        // pageCache has just been loaded if it was null, so it is not null here; when it is empty
        // the hint view is hidden if the layout has one.
        if (DictionaryBase.pageCache.isEmpty()) {
            if (findViewById(R.id.main_hint) != null) {
                findViewById(R.id.main_hint).setVisibility(View.INVISIBLE);
            }
        }
        // Initialize the toolbar and action bar
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The toolbar's up arrow is shown only when NavigationCheck reports no back button.
        if (actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this)); }
        // Now set the accent color
        int themeIndex = SelectColors.getThemeIndex(prefs, getResources());
        // Whether the first colour of the selected theme is dark picks white or black for the
        // export and backup calls in onOptionsItemSelected.
        darkTheme = ColorThemes.isDark(ColorThemes.themeColors[themeIndex][0]);
        // set the newNote FAB listener
        final FloatingActionButton newNoteFab = findViewById(R.id.fb_add_note);
        if (newNoteFab != null) newNoteFab.setOnClickListener(this::onAddNoteClick);
        // A null icicle means a fresh start rather than a recreate, so an ACTION_VIEW intent's URI
        // is imported once and not again on each recreate.
        if (icicle == null) {
            currentCategory = null;
            Intent theIntent = getIntent();
            if (Intent.ACTION_VIEW.equals(theIntent.getAction())) {
                Uri data = theIntent.getData();
                if (data != null) {
                    importExportHelper.importUri(data);
                }
            }
        }
        // Attach the OnBackPressedCallback to the dispatcher
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Routes the dispatcher's back event to onBackPressed, which finishes the
                // activity.
                SelectNotes.this.onBackPressed();
            }
        });
    }

    /**
     * Creates the options menu.
     * In addition to the default flexlist items, notes has
     * - a Share action button
     * - a Category creator
     * - an Assign Categories menu item
     * - a Delete All menu item
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.flexlist_menu, menu);
        // Share is shown in the bar when there is room, and the delete action is always shown.
        menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.action_bar_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // this gets rid of the import submenu items if >Q
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Above Q the import item has no submenu entries left, and onOptionsItemSelected opens
            // a file picker for it directly.
            Menu im = menu.findItem(R.id.menu_import).getSubMenu();
            im.clear();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Each of the four launchers is unregistered after super.onDestroy.
        super.onDestroy();
        exportLauncher.unregister();
        importLauncher.unregister();
        safLauncher.unregister();
        newNoteLauncher.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final FragmentManager fm = getSupportFragmentManager();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.action_share) {
            // Sharing needs at least one note in the current category; otherwise a snackbar says
            // there are none.
            if (DictionaryBase.database.getNotesCount(currentCategory) > 0L)
                shareNotes();
            else
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_no_notes), Snackbar.LENGTH_SHORT).show();
            return true;
        } else if (itemId == R.id.action_sort_categories) {
            Intent manIntent = new Intent(this, CategoryManager.class);
            // The current filter is passed on so CategoryManager can start from it; request code
            // 11 brings RESULT_OK back to onActivityResult, which recreates.
            if (currentCategory != null) {  // null means all categories, "" means no category
                manIntent.putExtra("current_cat", currentCategory);
            }
            startActivityForResult(manIntent, 11);
            return true;
        } else if (itemId == R.id.action_add_category) {
            // Registered before the dialog is shown so onCategoryCreated receives the name
            // entered.
            fm.setFragmentResultListener("category_key", this,
                    this::onCategoryCreated);
            AddCategoryDialog.newInstance(null).show(fm, "new_category_dialog");
            return true;
        } else if (itemId == R.id.action_assign_cat) {
            final FlexListFragment flf = (FlexListFragment) fm.findFragmentById(R.id.flexlist_fragment);
            // Category assignment needs at least one checked note in the fragment.
            if (flf.getCheckedCount() > 0) {
                assignCategory(flf);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_noneselected), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.action_bar_delete_all) {
            if (DictionaryBase.database.getNotesCount(currentCategory) > 0) {
                // The dialog receives the current category and, on confirmation, clears those
                // notes and finishes this activity.
                final AskDeleteAllDialog dialog = AskDeleteAllDialog.newInstance(currentCategory);
                dialog.show(fm, "deleteall");
            } else { // no notes
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_no_notes), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        } else if (itemId == R.id.action_bar_delete) {
            final FlexListFragment flf = (FlexListFragment) fm.findFragmentById(R.id.flexlist_fragment);
            // The fragment deletes its checked items and returns the text that the snackbar shows.
            String delInfo = flf.deleteCheckedItems();
            Snackbar.make(findViewById(android.R.id.content), delInfo, Snackbar.LENGTH_SHORT).show();
            return true;
        } else if (itemId == R.id.action_export_file) {
            // Export counts the notes of all categories, not just the current one.
            if (DictionaryBase.database.getNotesCount(null) > 0L) {
                // Up to Q the export always runs; above Q it runs only when needsFolderAccess
                // returns false.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                        || !importExportHelper.needsFolderAccess("dictionary.notes"))
                    importExportHelper.exportBackup(darkTheme ? Color.WHITE : Color.BLACK,
                            "dictionary.notes","dictionary.notes",
                            "wellefen.dictionary.FileProvider",
                            R.xml.paths);
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_no_notes), Snackbar.LENGTH_SHORT).show();

            }
            return true;
        } else if (itemId == R.id.action_open) {
            // Restores notes from the backup file name used for export; the parsed JSON comes back
            // to restoreBackupJson.
            importExportHelper.restoreBackup("dictionary.notes","dictionary.notes");
            return true;
        } else if (itemId == R.id.menu_import) {
            // Above Q the item opens a file picker; up to Q it only consumes the click and leaves
            // the choice to its submenu entries.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                importExportHelper.pickFile("application/*", false);
                return true;
            } else {
                return true;
            }
        } else if (itemId == R.id.action_toggle_primary_color) {
            importExportHelper.chooseBackup( darkTheme ? Color.WHITE : Color.BLACK);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // get permission to export or import data from external storage
    @MainThread
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked; if granted, the helper continues the operation
        // tied to requestCode, otherwise a snackbar reports the failure.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            importExportHelper.onPermissionGranted(requestCode);
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.s_launcherror), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * @param outState Bundle in which to place your saved state. Only primitives.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentCategory is saved even when it is null.
        outState.putString("currentCategory",currentCategory);
    }

    /**
     * Builds one plain-text message with an entry for each note in the current category: a line
     * with the word and its language name, then the note and a blank line. For the key "en|apple"
     * the first line reads "apple [English]" when the device's display language is English.
     */
    public void shareNotes() {
        try {
            Intent shareIt = new Intent(Intent.ACTION_SEND);
            shareIt.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own task entry.
            shareIt.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIt.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
            final ArrayList<String> words = DictionaryBase.database.getNotes(false,currentCategory);
            StringBuilder sb = new StringBuilder();
            for (String tagPair : words) {
                // The bar is escaped because split takes a regular expression; segs[0] is the
                // language tag and segs[1] the text up to the next bar.
                String[] segs = tagPair.split("\\|");
                sb.append(segs[1]).append(" [")
                        .append(AppUtils.parseLocale(segs[0]).getDisplayLanguage())
                        .append("]\n");
                // The database lookup uses the text before the first bar as language and
                // everything after it as word.
                int pos = tagPair.indexOf('|');
                String lang = tagPair.substring(0, pos);
                String word = tagPair.substring(pos + 1);
                final String notes = DictionaryBase.database.getNote(lang, word);
                // Keys that have no stored note add only their heading line.
                if (notes != null) {
                    sb.append(notes).append("\n\n");
                }
            }
            shareIt.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(shareIt, getString(R.string.menu_share_notes)));
        } catch (ActivityNotFoundException e) {
            Log.d("SelectNotes", "ActivityNotFoundException: " + e.getMessage());
        }
    } // end shareNotes

    @Override
    public boolean isShowingLanguage() {
        // Items in this list always show their language.
        return true;
    }

    @LayoutRes
    @Override
    public int getItemLayoutId(boolean inSplitScreen) {
        // Split screen uses the category item layout, and the single-pane list uses the notes
        // layout.
        return inSplitScreen ? R.layout.listview_item_category
                : R.layout.listview_item_notes;
    }

    /**
     * Sets the data contents for the fragment, used to create the Activity UI
     * {@inheritDoc}
     */
    @Override
    public void loadItems(ArrayList<String> dataStore)
    {
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        // The caller's list is refilled in place with the current category's notes, sorted by
        // compareNoteTitles.
        ArrayList<String> notes = DictionaryBase.database.getNotes(false, currentCategory);
        Collections.sort(notes, SelectNotes::compareNoteTitles);
        dataStore.clear();
        dataStore.addAll(notes);
    }

    /** Compares two words, transforming them to lower case and putting case differences after all
     * @param o1 word tag 1
     * @param o2 word tag 2
     * @return greater, lesser or equal
     */
    private static int compareNoteTitles(String o1, String o2) {
        // Keys have the form "lang|word", and only the word part is compared, first without case.
        // Ties are broken by comparing the words in reverse with case: for "en|Apple" against
        // "fr|apple", "apple".compareTo("Apple") is 32, so "Apple" sorts after "apple". Keys that
        // differ only in language compare as equal.
        int ret;
        String[] seg1 = o1.split("\\|");
        String[] seg2 = o2.split("\\|");
        ret = seg1[1].compareToIgnoreCase(seg2[1]);
        if (ret == 0) ret = seg2[1].compareTo(seg1[1]); // deterministic case order
        return ret;
    }

    @ColorRes
    @Override
    public int getBackgroundColorRes() {
        // Light card background colour resource for the list.
        return R.color.cardview_light_background;
    }

    /**
     * Class that handles the dialog confirmation of a Delete All command
     */
    public static class AskDeleteAllDialog extends AppCompatDialogFragment {

        /**
         * @param category current category
         * @return the dialog instance
         */
        public static AskDeleteAllDialog newInstance(String category) {
            // The category is stored in the fragment arguments, so it survives when the system
            // recreates the dialog.
            AskDeleteAllDialog frag = new AskDeleteAllDialog();
            Bundle args = new Bundle();
            args.putString("category", category);
            frag.setArguments(args);
            return frag;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Back and outside taps cannot dismiss it; the positive button clears the notes and
            // the negative button cancels.
            builder.setTitle(getString(R.string.delete_all))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.s_advance),
                            (dialog, id) -> onDeleteAllConfirmed(dialog, id))
                    .setNegativeButton(getString(R.string.s_abirth),
                            (dialog, id) -> onDeleteAllCancelled(dialog, id));
            return builder.create();
        }

        /**
         * Clears the notes of the category from the arguments, sets RESULT_OK on SelectNotes and
         * finishes it, so its list is not redrawn with the deleted notes.
         */
        private void onDeleteAllConfirmed(DialogInterface dialog, int id) {
            Activity parent = getActivity();
            if (parent != null) {
                if (DictionaryBase.database == null) {
                    DictionaryBase.database = new UserDB(getActivity());
                }
                DictionaryBase.database.clearNotes(getArguments().getString("category"));
                parent.setResult(Activity.RESULT_OK);
                parent.finish();
            } else {
                // Without an attached activity nothing is deleted.
                Log.i("SelectNotes","AskDeleteAll_DF.onClick: null getActivity()");
            }
        }

        private static void onDeleteAllCancelled(DialogInterface dialog, int id) {
            // Cancelling closes the dialog and leaves every note in place.
            dialog.cancel();
        }
    }

    @Override
    public boolean launchSaf(Intent intent) {
        try {
           // Results arrive as request code 43; a false return tells the caller that no activity
           // could handle the intent.
           safLauncher.launch(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Log.d("SelectNotes","cannot launch SAF",ex);
            return false;
        }
    }

    @Override
    public void startExport(Intent intent) {
        // Results come back as request code 44.
        exportLauncher.launch(intent);
    }
    @Override
    public void startImport(Intent intent) {
        // Results come back as request code 42.
        importLauncher.launch(intent);
    }

    @Override
    public void onCheckedItemsAction(@NonNull String key, ArrayList<Integer> add, ArrayList<Integer> remove) {
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        // Category ids are first added to the note and then removed from it, as the fragment
        // worked them out from the assign dialog.
        DictionaryBase.database.assignCategories(key, add);
        DictionaryBase.database.removeFromCategories(key, remove);
    }

    @Override
    public void onItemRemoved(@NonNull String key) {
        // The key is split at its first bar, so "en|ice|cream" gives language "en" and word
        // "ice|cream".
        final int split = key.indexOf('|');
        String language = key.substring(0,split);
        String word = key.substring(split+1);
        DictionaryBase.database.deleteNote(language,word);

    }

    @Override
    public String getListTitle() {
        // Title shown above the list.
        return getString(R.string.title_activity_notes);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildBackupJson() throws JSONException {
        // Writes a backup object holding the format version 1, the package name, a timestamp in
        // milliseconds, and the notes of every category as returned by getNotesAsJson.
        JSONObject dict;
        dict = new JSONObject();
        dict.put("version", 1);
        dict.put("name", this.getPackageName());
        final long tstamp = Calendar.getInstance().getTimeInMillis();
        dict.put("timestamp", tstamp);
        dict.put("notes", DictionaryBase.database.getNotesAsJson());
        return dict.toString();
    }

    @Override
    public boolean restoreBackupJson(String json) throws JSONException {
        JSONObject dict = new JSONObject(json);
        long src_version = dict.optLong("version");
        String pkgname = dict.optString("name");
        long backupTstamp = dict.optLong("timestamp");
        HashMap<String, String> map = new HashMap<>();
        JSONArray notes = dict.optJSONArray("notes");
        // A backup with no notes array, or an empty one, changes nothing and returns false.
        if ((notes != null) && (notes.length() > 0)) {
            // Only rows whose language tag appears in the app's language_tags array are imported.
            List<String> languages = Arrays.asList(this.getResources().getStringArray(R.array.language_tags));
            // nowDate is in seconds, the unit of the stored note times, and caps future creation
            // times.
            long nowDate = System.currentTimeMillis()/1000L;
            if (DictionaryBase.database == null) {
                DictionaryBase.database = new UserDB(this);
            }
            // Each note row is handed to importNoteRow, which binds the statement when the row is
            // accepted.
            DictionaryBase.database.insertNotes(notes,
                    // lambda parameter types for clarity
                    (SQLiteStatement stmt, JSONArray row) -> SelectNotes.importNoteRow(languages, nowDate, stmt, row));

            Handler handler = new Handler();
            // The list is rebuilt after the import, through a posted recreate.
            handler.postDelayed(this::recreate, 1);
            return true;
        }
        return false;
    }

    @SuppressWarnings("LambdaUnfriendlyMethodOverload")
    private static boolean importNoteRow(List<String> languages, long nowDate,
                                         SQLiteStatement stmt, JSONArray note) {
        // only known languages and words without a note are imported
        try {
            String lang = note.getString(0);
            String wordId = note.getString(1);
            if (languages.contains(lang) && !DictionaryBase.database.hasNote(lang,wordId)) {
                long created = Long.parseLong(note.getString(2));
                if (created > nowDate) created = nowDate;
                stmt.bindString(1, lang);
                stmt.bindString(2, wordId);
                stmt.bindLong(3, created);
                stmt.bindString(4, note.getString(3));
                stmt.bindString(5, note.getString(4));
                stmt.bindString(6, note.getString(5));
                return true;
            }
        } catch (Exception e) {
            Log.w("SelectNotes", e);
        }
        return false;
    }

}
