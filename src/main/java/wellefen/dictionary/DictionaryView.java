/*
 * Sets up the dictionary screen's action bar: the search view, an optional suggestion list and the
 * menu items. Each menu choice is sent to an inherited helper such as history, bookmarks, notes,
 * backup or settings. onCreateOptionsMenu assigns the inherited searchItem, searchView and
 * autoCompleteView fields. Restore opens a file picker on releases newer than Android 10, and on
 * older releases shows a popup with two restore sources.
 */
package wellefen.dictionary;

import res.BoolRes;
import res.IdRes;
import res.MenuRes;
import res.StringRes;

import app.dictionary.SuggestionAdapter;

import app.ui.ColorThemes;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

public class DictionaryView extends DictionaryBase {

   /**
    * @param searchView   the {@link SearchView} widget
    * @param searchItem   the {@link MenuItem} for the widget
    * @param view         the child view that received the focus change
    * @param queryTextFocused if the child view now has focus
    */
   private void onSearchFocusChanged(SearchView searchView, MenuItem searchItem,
                                     View view, boolean queryTextFocused) {
      // Only a String tag is used. The text after the first '|' becomes the query, e.g. "en|house"
      // gives "house". With no '|', indexOf returns -1 and the whole tag is used.
      Object wordTag = wordBar.getTag();

      if (queryTextFocused && wordTag instanceof String) {
         String token = (String) wordTag;
         int ix = token.indexOf('|');
         if (!preferences.getBoolean(
               "automatic_search_text_clear", false)) {
            // The query is filled in without being submitted, and only when
            // automatic_search_text_clear is off.
            searchView.setQuery(token.substring(ix + 1), false);
         }
      } else if (!queryTextFocused) {
         // Losing focus collapses the search item back to its icon.
         searchItem.collapseActionView();
      }
   }

   /**
    * @param menuItem the popup item that was selected
    */
   private boolean onOverflowItemSelected(MenuItem menuItem) {
      final int id = menuItem.getItemId();
      if (id == IdRes.restore_backup_list) {
         // The first color of the current theme decides the color passed to the backup chooser:
         // white for a dark theme, black otherwise.
         int theme = SelectColors.getThemeIndex(preferences, getResources());
         boolean dark = ColorThemes.isDark(ColorThemes.themeColors[theme][0]);
         backupHelper.chooseBackup(dark ? Color.WHITE : Color.BLACK);
         return true;
      }
      if (id == IdRes.restore_backup_file) {
         backupHelper.restoreBackup("dictionary.backup", "backup.z");
         return true;
      }
      return false;
   }

   /**
    * Builds and shows the popup menu with the restore options.
    *
    * @param anchor the view the popup menu is attached to
    * @return the created popup menu
    */
   private PopupMenu createOverflowMenu(View anchor, int gravityFlags) {
      // The popup is already showing when it is returned; the caller attaches the click listener
      // afterwards.
      PopupMenu popupMenu = new PopupMenu(this, anchor, gravityFlags);
      Menu menu = popupMenu.getMenu();
      menu.add(0, IdRes.restore_backup_file, 0, StringRes.restore_backup_file);
      menu.add(0, IdRes.restore_backup_list, 0, StringRes.restore_backup_list);
      popupMenu.show();
      return popupMenu;
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(MenuRes.dictionary, menu);

      // History, bookmarks and notes are always shown when the menu_always boolean resource is
      // true, and only if there is room otherwise.
      int showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
      if (getResources().getBoolean(BoolRes.menu_always)) {
         showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
      }

      MenuItem item = menu.findItem(IdRes.action_search);
      searchItem = item;
      SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
      SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
      SearchView view = (SearchView) menu.findItem(IdRes.action_search).getActionView();
      searchView = view;
      view.setSearchableInfo(info);

      // When persistent_search is set or openSearch is true, the search field starts expanded at
      // the end of the bar instead of as an icon.
      if (preferences.getBoolean("persistent_search", false)
            || openSearch) {
         view.setIconifiedByDefault(false);
         ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.END);
         view.setLayoutParams(params);
         item.expandActionView();
      }

      view.setOnQueryTextFocusChangeListener((child, queryTextFocused) -> {
         onSearchFocusChanged(view, item, child, queryTextFocused);
      });
      if (autocomplete) {
         int theme = SelectColors.getThemeIndex(preferences, getResources());
         boolean dark = ColorThemes.isDark(ColorThemes.themeColors[theme][0]);
         SuggestionAdapter adapter = new SuggestionAdapter(this, true, dark);
         view.setSuggestionsAdapter(adapter);
         view.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override public boolean onSuggestionSelect(int position) {
               return false;
            }

            @Override public boolean onSuggestionClick(int position) {
               Cursor cursor = (Cursor) view.getSuggestionsAdapter().getItem(position);
               // Submits column 1 of the chosen suggestion row as the query. The cursor is the
               // adapter's own and stays open.
               view.setQuery(cursor.getString(1), true);
               return true;
            }
         });
      }

      // The inner text field is kept for other code to use; if it is not found, autoCompleteView
      // keeps its earlier value and an error is logged.
      SearchView.SearchAutoComplete found = view.findViewById(androidx.appcompat.R.id.search_src_text);
      if (found != null) {
         autoCompleteView = found;
      } else {
         Log.e("DictionaryView", "missing searchPlate");
      }

      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

      menu.findItem(IdRes.action_history).setShowAsAction(showAsAction);
      menu.findItem(IdRes.action_bookmarks).setShowAsAction(showAsAction);
      menu.findItem(IdRes.action_notes).setShowAsAction(showAsAction);

      return true;
   }

   @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
      final int id = menuItem.getItemId();
      // Up finishes this activity when the launching intent set up_finish, and calls showHome
      // otherwise.
      if (id == android.R.id.home) { // main action bar (back)
         Intent intent = getIntent();
         if (intent != null && intent.getBooleanExtra("up_finish", false)) {
            finish();
         } else {
            showHome();
         }
         return true;

      } else if (id == IdRes.action_search) {
         // Falls back to the system search request only when no search view has been built.
         if (searchView == null)
            onSearchRequested();
         return true;
      } else if (id == IdRes.action_random) {
         lookWord("@random@", false);
         return true;
      } else if (id == IdRes.action_settings) {
         openSettings();
         return true;
      } else if (id == IdRes.action_history) {
         openHistory();
         return true;
      } else if (id == IdRes.action_bookmarks) {
         openBookmarks();
         return true;
      } else if (id == IdRes.action_notes) {
         openNotes();
         return true;
      } else if (id == IdRes.action_backup) {
         DictionaryBase.performBackup(preferences, backupHelper, getResources());
         return true;
      } if (id == IdRes.action_restore) {
         if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            backupHelper.pickFile("application/*", false);
         } else {
            View anchor = findViewById(IdRes.menu_anchor);
            PopupMenu overflowMenu = createOverflowMenu(anchor, Gravity.END);
            overflowMenu.setOnMenuItemClickListener(overflowItem -> onOverflowItemSelected(overflowItem));
         }
         return true;
      } else if (id == IdRes.action_exit) {
         finishAffinity();
         return true;
      } else if (id == IdRes.action_help) {
         Intent intent = new Intent(this, ShowHelp.class);
         intent.putExtra("help", "dict");
         startActivity(intent);
         return true;
      } else {
         return super.onOptionsItemSelected(menuItem);
      }
   }
}
