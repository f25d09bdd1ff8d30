/*
 * Shows the user's lookup history in a list fragment, and lets the user share it as text, delete
 * items, and back it up or restore it as JSON. The activity serves the list fragment as its
 * FlexListener, supplying items from the shared DictionaryBase.database. It also serves
 * BackupHelper as its BackupHost, building and restoring the backup JSON and starting the file
 * pickers whose results come back through onActivityResult. Stored history entries have the form
 * "locale|word|time"; the part before the last '|' is the key the database uses for lookups and
 * deletes.
 */
package wellefen.dictionary;

import wellefen.dictionary.backend.UserDB;

import app.ui.BackupHelper;
import app.ui.AppUtils;
import app.ui.BackupHost;
import app.ui.ColorThemes;
import app.ui.NavigationCheck;

import androidx.appcompat.app.AlertDialog;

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
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import wellefen.dictionary.backend.FlexListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelectHistory extends AppCompatActivity implements
        BackupHost, FlexListFragment.FlexListener {

    /**
     * Handles export, restore and file picking; every result that is not a note edit is offered to
     * it first in onActivityResult, and permission grants are passed on to it.
     */
    private final BackupHelper fileActions = new BackupHelper(this, this, false, DictionaryBase.backupDirectory);
    // launcher results are forwarded to onActivityResult() with fixed request codes
    private final ActivityResultLauncher importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onImportResult(result));
    private final ActivityResultLauncher exportLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onExportResult(result));
    private final ActivityResultLauncher safLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSafResult(result));
    /**
     * Set in onCreate from the theme's first color; picks white or black as the tint for the
     * export and backup-chooser calls.
     */
    private boolean dark;
    /**
     * The screen-size flag read at creation, compared again in onConfigurationChanged to detect a
     * layout class change.
     */
    boolean largeScreen;

    /**
     * Validates one imported entry and binds it to the insert statement, returning false without
     * binding for entries that fail the pattern, use a locale outside the supported list, or
     * already exist. For "de|Haus|500", end points at the last '|', histKey is "de|Haus", the
     * locale check uses "de", and 500 is bound as the time unless it exceeds now, which is in
     * seconds.
     */
    private static boolean bindHistoryItem(List supported, long now, SQLiteStatement stmt, String histItem) {
        if (!DictionaryBase.bookmarkPattern.matcher(histItem).matches()) {
            Log.w("SelectHistory", "decodeFile, invalid history item found: " + histItem);
            return false;
        }
        int end = histItem.lastIndexOf('|');
        String histKey = histItem.substring(0, end);
        if (!supported.contains(histKey.substring(0, histKey.indexOf('|')))) {
            return false;
        }
        if (DictionaryBase.database.hasHistory(histKey)) {
            return false;
        }
        long histTime = Long.parseLong(histItem.substring(end + 1));
        // Times in the future are clamped to the import moment, so imported entries never sort
        // ahead of the present.
        if (histTime > now) {
            histTime = now;
        }
        stmt.bindString(1, histKey);
        stmt.bindLong(2, histTime);
        return true;
    }

    private void onImportResult(ActivityResult result) {
        onActivityResult(42, result.getResultCode(), result.getData());
    }

    private void onExportResult(ActivityResult result) {
        onActivityResult(44, result.getResultCode(), result.getData());
    }

    private void onSafResult(ActivityResult result) {
        onActivityResult(43, result.getResultCode(), result.getData());
    }

    @Override
    public boolean onItemLongClick(String key) {
        Log.i("SelectHistory", "edit, key: " + key);
        return false;
    }

    @Override
    public void startImport(Intent intent) {
        importLauncher.launch(intent);
    }

    @Override
    public boolean isShowingLanguage() {
        return true;
    }

    @Override
    public int getItemLayoutId(boolean inSplitScreen) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("history_show_timestamp", true) ? R.layout.list_cell_locale_stamp : R.layout.list_cell_locale;
    }

    @Override
    public String getListTitle() {
        return getString(R.string.reverse);
    }

    /**
     * Opens the database lazily, because this screen can be the first to need it, then replaces
     * the fragment's list contents in place rather than assigning a new list.
     */
    @Override
    public void loadItems(ArrayList items){
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        ArrayList loaded = DictionaryBase.database.getHistory(true);
        items.clear();
        items.addAll(loaded);
    }

    /**
     * Builds one line per entry from its word and the locale's display language; "de|Haus|500"
     * becomes "Haus [German]" on an English-language device. Only a missing share target is
     * caught, and it is just logged.
     */
    public void shareHistory() {

        try {

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.history));
            StringBuilder sb = new StringBuilder();

            for (String item: DictionaryBase.database.getHistory(true)){
                String[] items = item.split("\\|");
                sb.append(items[1]).append(" [").append(AppUtils.parseLocale(items[0]).getDisplayLanguage()).append("]\n");
            }

            sharingIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_history)));
        } catch(ActivityNotFoundException e) {
            Log.d("SelectHistory", "ActivityNotFoundException: " + e.getMessage());
        }
    }

    @Override
    public boolean launchSaf(Intent intent) {
        try {
            safLauncher.launch(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d("SelectHistory", "cannot launch SAF", e);
            return false;
        }
    }

    @Override
    public boolean canSelectItems(boolean inSplitScreen) {
        return false;
    }

    @Override
    public void onCheckedItemsAction(String key, ArrayList checked, ArrayList unchecked){
    }

    /**
     * List keys still carry the trailing time, so it is cut at the last '|' to get the
     * "locale|word" key; a key with no '|' is ignored.
     */
    @Override
    public void onItemRemoved(String key){
        int end = key.lastIndexOf('|');
        if (end == -1) return;
        DictionaryBase.database.deleteHistoryItem(key.substring(0, end)); // only language_word
    }

    @Override
    public void startExport(Intent intent) {
        exportLauncher.launch(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("SelectHistory", "result: " + resultCode + ", requestCode: " + requestCode);
        // a note was edited (request code 6)
        if (requestCode == 6) {
            // yes, handle the returned intent
            if (resultCode == Activity.RESULT_OK) {
                // A non-empty note is stored with the current time in seconds and the detail view
                // is refreshed; a null or empty note deletes the stored note, and the whole screen
                // is recreated instead.
                String note = data.getStringExtra("note");
                String loc = data.getStringExtra("lang");
                String word = data.getStringExtra("word");
                if (note != null && !note.isEmpty()) {
                    DictionaryBase.database.insertNote(loc, word, note, "", "", System.currentTimeMillis() / 1000L);
                    // refresh the item in the list
                    FlexListFragment mainList = (FlexListFragment)getSupportFragmentManager().findFragmentById(R.id.main_list);
                    if (mainList != null) {
                        mainList.showDetail(loc + "|" + word, true);
                    }
                }
                else {
                    DictionaryBase.database.deleteNote(loc, word);
                    recreate();
                }
            }

            return;
        }

        // let BackupHelper object handle the returned file/folder information
        if (!fileActions.handleActivityResult(requestCode, resultCode, data)) {
            // we didn't handle this request; give the super class a chance to do so
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The recreate is posted rather than called directly, so it runs after this callback has
        // returned.
        super.onConfigurationChanged(newConfig);
        //got wider? (or narrower)
        if (this.largeScreen != getResources().getBoolean(R.bool.largeScreen)) {
            // recreate the current screen
            new Handler().postDelayed(this::recreate, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Called before super.onCreate and setContentView, so the first layout inflation already
        // sees the mode from the preferences.
        SelectColors.applyNightMode(prefs);
        // Captured before the layout is set, as the baseline for onConfigurationChanged.
        this.largeScreen = getResources().getBoolean(R.bool.largeScreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_history_list);

        if (DictionaryBase.pageCache == null) {
            DictionaryBase.loadPageCache(this);
        }

        // With an empty page cache, the empty-list message is hidden even when it is present in
        // the layout.
        if (DictionaryBase.pageCache.isEmpty() && findViewById(R.id.empty_message) != null) {
            findViewById(R.id.empty_message).setVisibility(View.INVISIBLE);
        }

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        // Show the up button if there is no other button for 'back'.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));
        }

        int theme = SelectColors.getThemeIndex(prefs, getResources());
        this.dark = ColorThemes.isDark(ColorThemes.themeColors[theme][0]);
        // Only on first creation, so a restored instance (for example after rotation) does not
        // import the same file twice.
        if (savedInstanceState == null) {
            // handle 'open with' intent (import backup file by tapping a file name in a file manager)
            Intent intent = getIntent();
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    fileActions.importUri(uri);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_select_history, menu);

        menu.findItem(R.id.menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.findItem(R.id.menu_delete_checked).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Above Android Q the backup submenu is emptied, and tapping the backup item starts a file
        // pick instead (see onOptionsItemSelected).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            SubMenu subMenu = menu.findItem(R.id.backup).getSubMenu();
            subMenu.clear();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The three launchers registered at construction are released here.
        super.onDestroy();
        importLauncher.unregister();
        exportLauncher.unregister();
        safLauncher.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle navigation icon press
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.menu_share) {
            // Share, delete-all and export each check the count first and show the same "no
            // history" snackbar when it is zero.
            if (DictionaryBase.database.getHistoryCount() > 0L) {
                shareHistory();
            }
            else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_history), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        }
        if(id == R.id.menu_delete_all){
            if (DictionaryBase.database.getHistoryCount() > 0L) {
                DialogFragment dialog = new AskDeleteAllDialog();
                dialog.show(getSupportFragmentManager(), "deleteall");
            }
            else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_history), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        }
        if(id == R.id.menu_delete_checked){
            // Assumes the list fragment exists in the layout; the message shown comes back from
            // the fragment's delete.
            FlexListFragment mainList = (FlexListFragment)getSupportFragmentManager().findFragmentById(R.id.main_list);
            // delete all selected items
            String msg = mainList.deleteCheckedItems();
            Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        if (item.getItemId() == R.id.colortheme_save) {
            if (DictionaryBase.database.getHistoryCount() > 0L) {
                // Above Android Q the export is skipped when fileActions reports the file as
                // needing folder access.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q || !fileActions.needsFolderAccess("dictionary.history")) {
                    fileActions.exportBackup(dark ? Color.WHITE : Color.BLACK, "dictionary.history",
                            "dictionary.history" , "wellefen.dictionary.FileProvider", R.drawable.vault);
                }
            }
            else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.no_history), Snackbar.LENGTH_SHORT).show();
            }
            return true;
        }
        if (item.getItemId() == R.id.colortheme_share) {
            fileActions.restoreBackup("dictionary.history", "dictionary.history");
            return true;
        }
        if (item.getItemId() == R.id.backup) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // On Q and below this item has its submenu and nothing is done here beyond
                // consuming the click.
                fileActions.pickFile("application/*", false);
            }
            return true;
        }
        if (item.getItemId() == R.id.colortheme_change) {
            fileActions.chooseBackup(dark ? Color.WHITE : Color.BLACK);
            return true;
        }
        if (item.getItemId() == R.id.menu_help) {
            Intent startHelp = new Intent(this, ShowHelp.class);
            startHelp.putExtra("help", "dict#history");
            startActivity(startHelp);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; an empty array, as from a cancelled request,
        // falls through to the file-access message.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, export/import the backup
                fileActions.onPermissionGranted(requestCode);
                return;
            }
        }
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.file_access), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public String buildBackupJson() throws JSONException {
        // The backup holds a format number of 1, the package name, the creation time in
        // milliseconds, and the history entries exactly as stored, trailing time included.
        JSONObject json = new JSONObject();
        json.put("version", 1);
        json.put("name", getPackageName());
        json.put("timestamp", Calendar.getInstance().getTimeInMillis());
        ArrayList history = DictionaryBase.database.getHistory(true);
        // store all history items, including the timestamp
        JSONArray jar = new JSONArray(history);
        json.put("history", jar);
        return json.toString();
    }

    @Override
    public int getBackgroundColorRes() {
        return R.color.select_list_location_bg;
    }

    @Override
    public boolean restoreBackupJson(String json) throws JSONException {
        // Of the parsed fields, only "history" decides the outcome; a missing or empty array
        // returns false, and nothing is written.
        JSONObject jsonObject = new JSONObject(json);
        long version = jsonObject.optLong("version");
        String name = jsonObject.optString("name");
        long timestamp = jsonObject.optLong("timestamp");
        JSONArray jar = jsonObject.optJSONArray("history");
        if (jar == null || jar.length() <= 0) {
            return false;
        }
        // Allowed locale prefixes for imported entries, read from the same resource array on every
        // restore.
        final List supported = Arrays.asList(getResources().getStringArray(R.array.LanguageLocaleId));
        // Seconds, matching the time unit stored in history entries and compared in
        // bindHistoryItem.
        long now = System.currentTimeMillis() / 1000L;
        // A file opened from a file manager can start this screen before anything opened the
        // database.
        if (DictionaryBase.database == null) {
            DictionaryBase.database = new UserDB(this);
        }
        // use a delegate (predicate) to validate and modify each item before inserting.
        DictionaryBase.database.insertHistoryItems(jar, (stmt, histItem) -> {
            return bindHistoryItem(supported, now, stmt, histItem);
        });
        // The stored size preference is a string (default "100") and is parsed here, so the merged
        // history is cut back to the configured maximum after the insert.
        String historySize = PreferenceManager.getDefaultSharedPreferences(this).getString("history_size", "100");
        // delete history items exceeding a maximum number of items
        DictionaryBase.database.trimHistory(Integer.parseInt(historySize));
        // recreate the current screen to show the imported history items.
        new Handler().postDelayed(this::recreate, 1);
        // The screen recreate is only posted by this point, so the refreshed list appears after
        // this method has returned true.
        return true;
    }

    /**
     * Confirms clearing the whole history. As a public static nested class, the fragment manager
     * can create it again after a configuration change.
     */
    public static class AskDeleteAllDialog extends AppCompatDialogFragment {
        /**
         * Deletes every entry, then finishes the activity with RESULT_OK; if the dialog has
         * already lost its activity, it only logs and deletes nothing.
         */
        private void deleteAllConfirmed(DialogInterface dialog, int id) {
            Activity activity = getActivity();
            if (activity != null) {
                if (DictionaryBase.database == null) {
                    DictionaryBase.database = new UserDB(getActivity());
                }
                DictionaryBase.database.deleteAllHistory();
                activity.setResult(RESULT_OK);
                activity.finish();
            }
            else {
                Log.i("SelectHistory", "AskDeleteAll_DF.onClick: null getActivity()");
            }
        }

        private static void onCancelClicked(DialogInterface dialog, int id) {
            dialog.cancel();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Not cancelable, so only the two buttons close the dialog; a tap outside or Back does
            // not.
            builder.setTitle(getString(R.string.deleteall)).setCancelable(false)
                    .setPositiveButton(getString(R.string.okbutton), (dialog, id) -> deleteAllConfirmed(dialog, id))
                    .setNegativeButton(getString(R.string.cancelbutton), (dialog, id) -> onCancelClicked(dialog, id));
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }


}
