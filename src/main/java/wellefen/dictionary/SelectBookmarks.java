/*
 * Shows the user's saved bookmarks in a FlexListFragment and lets the user share them, delete
 * them, sort them into categories, and back them up or restore them. The activity serves as both
 * the list's FlexListener and the BackupHelper's BackupHost, so the fragment and the helper call
 * back into it for items, layouts, launches and JSON content. Bookmark keys have the form
 * "lang|word", and the shared static DictionaryBase.database is created on demand wherever it may
 * still be null. The currentCategory field filters the list and also limits what share, count and
 * delete-all act on. Results from activities started through the three launchers are fed into
 * onActivityResult, and backupHelper handles any request code the switch does not.
 */
package wellefen.dictionary;

import app.res.ArrayRes;
import app.res.BoolRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.res.StringRes;
import app.res.XmlRes;

import app.dictionary.AddCategoryDialog;
import app.dictionary.AssignCategoryDialog;
import wellefen.dictionary.backend.UserDB;

import app.ui.AppUtils;
import app.ui.BackupHelper;
import app.ui.BackupHost;
import app.ui.ColorThemes;
import app.ui.NavigationCheck;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import wellefen.dictionary.backend.FlexListFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

public final class SelectBookmarks extends AppCompatActivity
    implements BackupHost,
    FlexListFragment.FlexListener
{
  private static final String TAG = "SelectBookmarks";
  /**
   * Read in onCreate, before the layout is chosen. onConfigurationChanged compares it with the
   * current resource value to decide whether to rebuild with the other layout.
   */
  boolean isTablet;
  /**
   * Receives this activity twice, once as the activity and once as its BackupHost. Request codes
   * that onActivityResult does not handle are passed to it.
   */
  private final BackupHelper backupHelper = new BackupHelper(this, this, false,
      DictionaryBase.backupDirectory);
  /**
   * Set from the selected theme's first color. It picks white or black as the tint given to the
   * backup helper for export and choose-backup.
   */
  private boolean darkTheme;
  /**
   * Passed as the filter to getBookmarks, getBookmarksCount and clearBookmarks. A fresh start sets
   * it to null.
   */
  private String currentCategory;

  /**
   * Checks one backup line and binds it to the insert statement. It returns false to skip the
   * line. The key stored is everything before the last pipe, so the language prefix stays part of
   * it.
   */
  private static boolean decodeBookmark(List allowedLanguages, long now,
                                        SQLiteStatement statement,
                                        String line)
  {
    // The substring and parseLong calls below depend on the line having the shape this pattern
    // accepts.
    if (!DictionaryBase.bookmarkPattern.matcher(line).matches()) {
      Log.w(TAG, "decodeFile, invalid bookmark found: " + line);
      return false;
    }

    // For "en|house|1700", pipe falls before "1700", word is "en|house", lang is "en" and the
    // timestamp is 1700.
    int pipe = line.lastIndexOf('|');
    String word = line.substring(0, pipe);
    int pipe2 = word.indexOf('|');
    String lang = word.substring(0, pipe2);
    // Lines in a language outside the allowed list are skipped. Keys that are already bookmarked
    // are also skipped, so restoring the same backup twice adds nothing.
    if (!allowedLanguages.contains(lang)
        || DictionaryBase.database.hasBookmark(word)) {
      return false;
    }

    long timestamp = Long.parseLong(line.substring(pipe + 1));
    // A timestamp later than now (seconds) is clamped to now.
    if (timestamp > now) {
      timestamp = now;
    }
    statement.bindString(1, word);
    statement.bindLong(2, timestamp);
    return true;
  }

  /**
   * Orders bookmarks by the word after the first pipe only. The language is ignored, so the same
   * spelling in two languages compares equal, and the stable Collections.sort keeps their order.
   */
  private static int compareBookmarks(String first, String second)
  {
    String[] part1 = first.split("\\|");
    String[] part2 = second.split("\\|");
    // NFD splits accented letters into a base letter plus a combining mark. This puts "école" next
    // to "ecole" instead of after every plain letter.
    String firstNormal = Normalizer.normalize(part1[1],
        java.text.Normalizer.Form.NFD);
    String secondNormal = Normalizer.normalize(part2[1],
        java.text.Normalizer.Form.NFD);
    int result = firstNormal.compareToIgnoreCase(secondNormal);
    // Ties under case-insensitive comparison are reversed on case. For "Apfel" and "apfel",
    // "apfel".compareTo("Apfel") is positive, so the lowercase entry sorts first.
    if (result == 0)
      result = secondNormal.compareTo(firstNormal);
    return result;
  }

  /**
   * Each launcher wraps StartActivityForResult and forwards its result to onActivityResult with a
   * fixed code: 44 export, 42 import, 43 SAF. None of these match the switch's cases, so they all
   * reach backupHelper. Registering them in field initializers happens before the activity starts,
   * as registerForActivityResult requires.
   */
  private final ActivityResultLauncher exportLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          result -> handleExportResult(result));
  private void handleExportResult(ActivityResult result) {
    onActivityResult(44, result.getResultCode(),
        result.getData());
  }
  private final ActivityResultLauncher importLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
              result -> handleImportResult(result));
  private void handleImportResult(ActivityResult result) {
    onActivityResult(42, result.getResultCode(),
        result.getData());
  }
  private final ActivityResultLauncher safLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleSafResult(result));
  private void handleSafResult(ActivityResult result) {
    onActivityResult(43, result.getResultCode(),
        result.getData());
  }


  /**
   * insertCategory returns false for an existing name, and that only shows a message. On success the
   * activity is recreated to rebuild the list with the new category.
   */
  private void onNewCategoryResult(String key, Bundle result)
  {
    // Reads the name the add-category dialog puts under "category". It is inserted with the
    // current time in seconds and two empty strings.
    String newCategory = result.getString("category");
    if (DictionaryBase.database.insertCategory(newCategory,
        System.currentTimeMillis() / 1000, "", ""))
    {
      recreate();
    }
    else {
      Snackbar.make(findViewById(android.R.id.content),
          getString(StringRes.categoryExists), Snackbar.LENGTH_SHORT).show();
    }
  }

  @Override
  public boolean canSelectItems(boolean inSplitScreen) {
    return false;
  }

  @Override
  public boolean onItemLongClick(String key)
  {
    Log.i(TAG, "edit, key: " + key);
    return false;
  }


  /**
   * Runs the export intent through exportLauncher so its result comes back as request code 44.
   */
  @Override
  public void startExport(Intent intent) {
    exportLauncher.launch(intent);
  }

  @Override
  public boolean isShowingLanguage() {
    return true;
  }

  @Override
  public int getItemLayoutId(boolean inSplitScreen) {
    return LayoutRes.bookmark_item;
  }

  @Override
  public String getListTitle() {
    return getString(StringRes.bookmarksTitle);
  }

  /**
   * Fills the fragment's list in place. The list is cleared first so repeated loads don't
   * duplicate entries.
   */
  @Override
  public void loadItems(ArrayList items)
  {
    if (DictionaryBase.database == null)
      DictionaryBase.database = new UserDB(this);
    ArrayList list = DictionaryBase.database
        .getBookmarks(false, currentCategory);
    Collections.sort(list, (a, b) -> {
      return compareBookmarks((String)a, (String)b);
    });
    items.clear();
    items.addAll(list);
  }

  /**
   * The index passed on is null when no category is set and -1 for the empty name. Otherwise it is
   * the id looked up in nameMap, which is null when the name is absent. The fragment returns a
   * message to show, or null for none.
   */
  private void onAssignCategoryResult(HashMap categoryMap,
      FlexListFragment flist, ArrayList selected,
      ArrayList unselected, String key, Bundle result)
  {
    Integer currentIndex = (currentCategory == null) ? null :
        (currentCategory.isEmpty() ? -1 : (Integer)
            categoryMap.get(currentCategory));
    String msg = flist.applyCheckedItemsAction(currentIndex, selected,
        unselected, result, categoryMap);
    if (msg != null) {
      Snackbar.make(findViewById(android.R.id.content), msg,
          Snackbar.LENGTH_SHORT).show();
    }
  }

  /**
   * Opens the assign dialog with two lists. selected holds the categories that every checked word
   * has; unselected holds the categories that none of them has. With categories A, B, C, where w1
   * is in {A, B} and w2 is in {A}: selected is {A}, unselected is {C}, and B, which is mixed, is
   * in neither.
   */
  public void assignCategories(FlexListFragment flist) {
    if (DictionaryBase.database == null)
      DictionaryBase.database = new UserDB(this);
    ArrayList allCategories = DictionaryBase.database.getCategoryNames();
    // Natural String order, so the dialog lists the names alphabetically.
    Collections.sort(allCategories);

    HashMap idMap = new HashMap();
    HashMap nameMap = new HashMap();
    DictionaryBase.database.loadCategoryMaps(idMap, nameMap);

    ArrayList unselected = new ArrayList(allCategories);
    ArrayList selected = new ArrayList(allCategories);
    HashSet<String> checked = flist.getCheckedKeys();
    for (String key : checked) {
      ArrayList categories =
          DictionaryBase.database.getCategoryNamesForWord(key);
      unselected.removeAll(categories);
      selected.retainAll(categories);
    }

    // The listener is registered before the dialog is shown, and it captures the lists computed
    // here. The dialog's answer arrives under "assign_cat_key".
    getSupportFragmentManager().setFragmentResultListener(
        "assign_cat_key", this,
        (reqKey, result) -> onAssignCategoryResult(nameMap, flist, selected,
            unselected, reqKey, result));

    AssignCategoryDialog dialog = AssignCategoryDialog.newInstance(
        allCategories, unselected, selected);
    dialog.show(getSupportFragmentManager(), "assign_cat_dialog");
  }

  /**
   * Returns false when no activity can take the intent, so the caller learns the picker did not
   * open.
   */
  @Override
  public boolean launchSaf(Intent intent)
  {
    try {
      safLauncher.launch(intent);
      return true;
    } catch (ActivityNotFoundException ex) {
      Log.d(TAG, "cannot launch SAF", ex);
      return false;
    }
  }

  /**
   * Adds the word to the categories in selectOrdinals, then removes it from those in
   * unselectOrdinals.
   */
  @Override
  public void onCheckedItemsAction(String key, ArrayList selectOrdinals,
                                   ArrayList unselectOrdinals)
  {
    if (DictionaryBase.database == null)
      DictionaryBase.database = new UserDB(this);
    DictionaryBase.database.assignCategories(key, selectOrdinals);
    DictionaryBase.database.removeFromCategories(key, unselectOrdinals);
  }

  /**
   * The fragment manager can recreate this dialog, so its only input, the category, travels in the
   * arguments bundle.
   */
  public static class AskDeleteAllDialog extends AppCompatDialogFragment
  {
    /**
     * getActivity() is null once the fragment is detached, and then nothing is deleted. Otherwise
     * every bookmark of the "category" argument (all when null) is cleared and RESULT_OK is
     * returned to the caller.
     */
    private void onDeleteAllConfirmed(DialogInterface dialog, int which)
    {
      Activity activity = getActivity();
      if (activity != null) {
        if (DictionaryBase.database == null)
          DictionaryBase.database = new UserDB(activity);
        DictionaryBase.database.clearBookmarks(getArguments().getString("category"));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
      else
        Log.i(TAG, "AskDeleteAll_DF.onClick: null getActivity()");
    }

    private static void onDeleteAllCancelled(DialogInterface dialog, int which) {
      dialog.cancel();
    }

    public static AskDeleteAllDialog newInstance(String category)
    {
      AskDeleteAllDialog df = new AskDeleteAllDialog();
      Bundle args = new Bundle();
      args.putString("category", category);
      df.setArguments(args);
      return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      // Not cancelable, so the user must choose Delete or Cancel; touching outside or pressing
      // back does not dismiss it.
      builder
        .setMessage(getString(StringRes.deleteAllPrompt))
        .setCancelable(false)
        .setPositiveButton(getString(StringRes.delete),
            (dialog, which) -> onDeleteAllConfirmed(dialog, which))
        .setNegativeButton(getString(StringRes.cancel),
            (dialog, which) -> onDeleteAllCancelled(dialog, which));
      return builder.create();
    }
  }

  /**
   * Builds plain text with one line per bookmark, for example "en|house" becomes "house
   * [English]". The language name comes from the device's default locale. If no app accepts the
   * chooser, this is only logged.
   */
  public void shareBookmarks() {
    try {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringRes.shareSubject));

      StringBuilder sb = new StringBuilder();
      ArrayList<String> list = DictionaryBase.database.getBookmarks(false,
          currentCategory);
      for (String bm : list) {
        String[] parts = bm.split("\\|");
        sb.append(parts[1] + " [");
        Locale lc = AppUtils.parseLocale(parts[0]);
        sb.append(lc.getDisplayLanguage() + "]\n");
      }
      intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
      startActivity(Intent.createChooser(intent,
          getString(StringRes.shareChooser)));
    }
    catch (android.content.ActivityNotFoundException ex) {
      Log.d(TAG, "ActivityNotFoundException: " + ex.getMessage());
    }
  }

  @Override
  public void onItemRemoved(String key) {
    // Called by the fragment for each removed item; deletes the bookmark stored under that key.
    DictionaryBase.database.deleteBookmark(key);
  }

  @Override
  public void startImport(Intent intent) {
    importLauncher.launch(intent);
  }

  /**
   * Case 6 reads note, lang and word extras. A non-empty note is stored with the current time in
   * seconds, and the detail for "lang|word" is reopened. An empty or missing note deletes the
   * stored note and recreates the activity. Case 11 is the CategoryManager started from the menu;
   * RESULT_OK recreates to reload the list.
   */
  @Override
  public void onActivityResult(int requestCode, int result, Intent data)
  {
    FlexListFragment listFrag;

    Log.i(TAG, "result: " + result + ", requestCode: " + requestCode);
    switch (requestCode) {
      case 6:
        if (result == Activity.RESULT_OK) {
          String note = data.getStringExtra("note");
          String lang = data.getStringExtra("lang");
          String wd = data.getStringExtra("word");

          if (note != null && !note.isEmpty()) {
            long unixTime = System.currentTimeMillis() / 1000;
            DictionaryBase.database.insertNote(lang, wd, note, "", "", unixTime);
            listFrag = (FlexListFragment) getSupportFragmentManager()
                .findFragmentById(IdRes.listFragment);
            if (listFrag != null)
              listFrag.showDetail(lang + "|" + wd, true);
          }
          else {
            DictionaryBase.database.deleteNote(lang, wd);
            recreate();
          }
        }
        break;
      case 11:
        if (result == Activity.RESULT_OK)
          recreate();
        break;
      default:
        // The backup helper gets the first chance at any other code, and only codes it rejects
        // reach super.
        if (!backupHelper.handleActivityResult(requestCode, result, data))
          super.onActivityResult(requestCode, result, data);
    }
  }

  @Override
  public void onBackPressed()
  {
    finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // A tablet flag that no longer matches means the other layout is needed. The recreate runs
    // from a message posted one millisecond later, not inside this callback.
    if (isTablet != getResources().getBoolean(BoolRes.tablet))
      new Handler().postDelayed(() -> recreate(), 1);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Night mode is applied and isTablet is read before super.onCreate and setContentView.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    SelectColors.applyNightMode(prefs);
    isTablet = getResources().getBoolean(BoolRes.tablet);
    super.onCreate(savedInstanceState);
    setContentView(!isTablet ? LayoutRes.activity_bookmarks_phone :
      LayoutRes.activity_bookmarks_tablet);

    if (DictionaryBase.pageCache == null)
      DictionaryBase.loadPageCache(this);
    // With an empty page cache, the empty view is hidden. INVISIBLE still keeps its space in the
    // layout.
    if (DictionaryBase.pageCache.isEmpty()) {
      View emptyView = findViewById(IdRes.emptyView);
      if (emptyView != null)
        emptyView.setVisibility(View.INVISIBLE);
    }

    Toolbar toolbar = findViewById(IdRes.toolbar);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    if (ab != null)
      ab.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));

    int index = SelectColors.getThemeIndex(prefs, getResources());
    int[] colors = ColorThemes.themeColors[index];
    darkTheme = ColorThemes.isDark(colors[0]);

    // Only on a fresh start. A URI in a VIEW intent is imported once and not again when the
    // activity is recreated, for example on rotation.
    if (savedInstanceState == null) {
      currentCategory = null;
      Intent intent = getIntent();
      String action = intent.getAction();
      if (Intent.ACTION_VIEW.equals(action)) {
        Uri uri = intent.getData();
        if (uri != null)
          backupHelper.importUri(uri);
      }
    }

    // The callback is enabled, so back presses go to onBackPressed, which finishes the activity.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        onBackPressed();
      }});
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuRes.bookmarks, menu);

    menu.findItem(IdRes.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    menu.findItem(IdRes.info).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    // Above Q, the more menu's submenu is emptied. Tapping moreMenu then opens a file picker
    // instead.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
      MenuItem moreMenu = menu.findItem(IdRes.moreMenu);
      SubMenu subMenu = moreMenu.getSubMenu();
      subMenu.clear();
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases all three launchers registered as fields.
    exportLauncher.unregister();
    importLauncher.unregister();
    safLauncher.unregister();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // Each handled item returns true; unknown ids fall through to super.
    if (id == android.R.id.home) {
      finish();
      return true;
    }
    else if (id == IdRes.share) {
      // Share and delete-all count only the current category. Export below counts every bookmark
      // by passing null.
      if (DictionaryBase.database.getBookmarksCount(currentCategory) > 0)
        shareBookmarks();
      else {
        Snackbar.make(findViewById(android.R.id.content),
            getString(StringRes.noBookmarks), Snackbar.LENGTH_SHORT).show();
      }
      return true;
    }
    else if (id == IdRes.categories) {
      Intent catIntent = new Intent(this, CategoryManager.class);
      if (currentCategory != null)
        catIntent.putExtra("current_cat", currentCategory);
      startActivityForResult(catIntent, 11);
      return true;
    }
    else if (id == IdRes.newCategory) {
      getSupportFragmentManager().setFragmentResultListener(
          "category_key", this,
          (key, result) -> onNewCategoryResult(key, result));
      AddCategoryDialog dialog = AddCategoryDialog.newInstance(null);
      dialog.show(getSupportFragmentManager(), "new_category_dialog");
      return true;
    }
    else if (id == IdRes.assignCategory) {
      FlexListFragment flist = (FlexListFragment) getSupportFragmentManager()
          .findFragmentById(IdRes.listFragment);
      // Category assignment needs at least one checked item; otherwise a hint is shown.
      if (flist.getCheckedCount() > 0)
        assignCategories(flist);
      else {
        Snackbar.make(findViewById(android.R.id.content),
            getString(StringRes.selectItemsFirst), Snackbar.LENGTH_SHORT).show();
      }
      return true;
    }
    else if (id == IdRes.deleteAll) {
      if (DictionaryBase.database.getBookmarksCount(currentCategory) > 0) {
        AskDeleteAllDialog.newInstance(currentCategory).show(
            getSupportFragmentManager(), "deleteall");
      }
      else {
        Snackbar.make(findViewById(android.R.id.content),
            getString(StringRes.noBookmarks), Snackbar.LENGTH_SHORT).show();
      }
      return true;
    }
    else if (id == IdRes.info) {
      FlexListFragment frag = (FlexListFragment) getSupportFragmentManager()
          .findFragmentById(IdRes.listFragment);
      // This item deletes the checked items and shows the message the fragment returns.
      String msg = frag.deleteCheckedItems();
      Snackbar.make(findViewById(android.R.id.content),
          msg, Snackbar.LENGTH_SHORT).show();
      return true;
    }
    else if (id == IdRes.export) {
      if (DictionaryBase.database.getBookmarksCount(null) > 0) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q &&
            backupHelper.needsFolderAccess("dictionary.bookmarks"))
        {
          // needsFolderAccess started the request for a file; its result writes the export.
        }
        else {
          // Passes the theme tint, the file names, the FileProvider authority and the paths XML.
          backupHelper.exportBackup(
              darkTheme ? Color.WHITE : Color.BLACK,
              "dictionary.bookmarks", "dictionary.bookmarks",
              "wellefen.dictionary.FileProvider",
              XmlRes.file_paths);
        }
      }
      else {
        Snackbar.make(findViewById(android.R.id.content),
            getString(StringRes.noBookmarks), Snackbar.LENGTH_SHORT).show();
      }
      return true;
    }
    else if (id == IdRes.importItem) {
      backupHelper.restoreBackup("dictionary.bookmarks",
          "dictionary.bookmarks");
      return true;
    }
    else if (id == IdRes.moreMenu) {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
        backupHelper.pickFile("application/*", false);
      }
      return true;
    }
    else if (id == IdRes.colorPicker) {
      backupHelper.chooseBackup(darkTheme ? Color.WHITE : Color.BLACK);
      return true;
    }
    else if (id == IdRes.help) {
      Intent intent = new Intent(this, ShowHelp.class);
      intent.putExtra("help", "dict#bookmarks");
      startActivity(intent);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    // Only the first grant result is checked. On success, the request code is forwarded to the
    // backup helper.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      backupHelper.onPermissionGranted(requestCode);
    else {
      Snackbar.make(findViewById(android.R.id.content),
          getString(StringRes.permissionDenied), Snackbar.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the category filter across recreation.
    outState.putString("currentCategory", currentCategory);
  }

  @Override
  public String buildBackupJson() throws JSONException
  {
    JSONObject json = new JSONObject();
    // Writes format version 1, the package name and the current time in milliseconds. These come
    // before the full bookmark list, which is fetched with the true flag and no category.
    json.put("version", 1);
    json.put("name", getPackageName());
    json.put("timestamp", Calendar.getInstance().getTimeInMillis());

    // Save bookmarks
    ArrayList list = DictionaryBase.database.getBookmarks(true, null);
    JSONArray bks = new JSONArray(list);
    json.put("bookmarks", bks);

    return json.toString();
  }

  @Override
  public boolean restoreBackupJson(String content) throws JSONException
  {
    JSONObject json = new JSONObject(content);
    long version = json.optLong("version");
    String name = json.optString("name");
    long timestamp = json.optLong("timestamp");

    HashMap displayOpt = new HashMap();
    // Restore bookmarks
    JSONArray array = json.optJSONArray("bookmarks");
    // A missing or empty bookmark array returns false and changes nothing.
    if (array != null && array.length() > 0) {
      String[] allowed = getResources().getStringArray(
          ArrayRes.allowedLanguages);
      // Arrays.asList gives a fixed-size view; decodeBookmark only calls contains on it.
      List allowedLanguages = Arrays.asList(allowed);
      // Computed once, so every future timestamp in this restore is clamped to the same value in
      // seconds.
      long now = System.currentTimeMillis() / 1000;
      if (DictionaryBase.database == null)
        DictionaryBase.database = new UserDB(this);
      // Each array entry goes through decodeBookmark, which binds it or skips it.
      DictionaryBase.database.insertBookmarks(array, (statement, string) -> {
        return decodeBookmark(allowedLanguages, now, statement, string);
      });
      // The recreate is posted so the list reloads with the restored bookmarks once this call has
      // returned true.
      new Handler().postDelayed(() -> recreate(), 1);
      return true;
    }
    return false;
  }

  @Override
  public int getBackgroundColorRes() {
    return ColorRes.background;
  }
}
