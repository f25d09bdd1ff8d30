/*
 * Lists the user's categories from DictionaryBase.database in sorted order, leaving out the one
 * named by the "current_cat" extra, and lets the user add, rename and delete them. Each row is a
 * CategoryItem shown by CategoryAdapter. Checkbox clicks collect items in the adapter's selected
 * set, and the delete action works through that set. Add and rename both show AddCategoryDialog
 * and receive its answer as a fragment result under "category_key" that holds a "category" string.
 * Each successful change sets RESULT_OK.
 */
package wellefen.dictionary;

import res.IdRes;
import res.LayoutRes;
import res.MenuRes;
import res.StringRes;

import app.dictionary.AddCategoryDialog;
import wellefen.dictionary.backend.UserDB;

import app.ui.NavigationCheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CategoryManager extends AppCompatActivity {

   /**
    * Category the caller is showing; it is removed from the list, so it is never offered for
    * delete or rename here.
    */
   private String currentCategory;
   private CategoryAdapter categoryAdapter;

   /**
    * One row: the category name and whether its checkbox is ticked. The tick is kept here rather
    * than in the view, so it survives when row views are recycled.
    */
   private static class CategoryItem {

      private String name;
      private boolean checked;

      CategoryItem(String category, boolean selected) {
         name = category;
         checked = selected;
      }

      boolean isChecked() {
         return checked;
      }

      void setChecked(boolean flag) {
         checked = flag;
      }
   }

   private static class ViewHolder {

      private final TextView nameView;
      private final CheckBox checkBox;
      private final ImageView iconView;

      ViewHolder(TextView text, CheckBox box, ImageView icon) {
         nameView = text;
         checkBox = box;
         iconView = icon;
      }
   }

   /**
    * Works on the same items list that it hands to ArrayAdapter, so adding through the adapter and
    * removing from items change the same data.
    */
   private class CategoryAdapter extends ArrayAdapter {

      /**
       * Holds the CategoryItem objects that are ticked now; matching is by identity, because
       * CategoryItem does not override equals.
       */
      private final HashSet selected = new HashSet();
      private final LayoutInflater inflater;
      private final List items;

      CategoryAdapter(Context context, List categories) {
         super(context, LayoutRes.category_list_item, IdRes.category_name, categories);
         items = categories;
         inflater = LayoutInflater.from(context);
      }

      private void onCheckBoxClicked(View view) {
         CheckBox checkBox = (CheckBox) view;
         boolean beChecked = checkBox.isChecked();
         // getView sets the tag to the row's current item, so a recycled checkbox reports the item
         // it shows now.
         CategoryItem item = (CategoryItem) checkBox.getTag();
         item.setChecked(beChecked);
         if (beChecked)
            selected.add(item);
         else
            selected.remove(item);
      }

      private void onRenameResult(String oldName, CategoryItem item, String key,
                                  Bundle result) {
         String newName = result.getString("category");
         // An unchanged name makes no database call. On success the item's name is changed in
         // place and the list is redrawn; on failure a snackbar reports it.
         if (!oldName.equals(newName)) {
            UserDB database = DictionaryBase.database;
            if (database.renameCategory(oldName, newName)) {
               item.name = newName;
               notifyDataSetChanged();
               setResult(Activity.RESULT_OK);
            } else {
               Snackbar.make(
                     findViewById(android.R.id.content),
                     getString(StringRes.category_failed),
                     Snackbar.LENGTH_SHORT
               ).show();
            }
         }
      }

      private void onRenameClicked(View view) {
         ImageView icon = ((ImageView) view);
         CategoryItem item = (CategoryItem) icon.getTag();
         // Captured before the dialog opens, so the handler compares the dialog's answer with the
         // name as it was.
         final String oldName = item.name;
         // A new listener for "category_key" replaces any earlier one, so the add and rename
         // handlers never both receive the same result.
         getSupportFragmentManager().setFragmentResultListener("category_key", CategoryManager.this,
               (key, result) -> onRenameResult(oldName, item, key, result));
         AddCategoryDialog dialog = AddCategoryDialog.newInstance(oldName);
         dialog.show(getSupportFragmentManager(), "rename_folder_dialog");
      }

      public String deleteSelected() {
         String result;
         // There are three outcomes. If any rows are ticked, each is deleted from the database and
         // the list and categories_deleted is returned. If none are ticked but rows exist,
         // none_selected is returned. If the list is empty, no_categories is returned.
         if (!selected.isEmpty()) {
            for (Iterator it = selected.iterator(); it.hasNext(); ) {
               String categoryName = ((CategoryItem) it.next()).name;
               DictionaryBase.database.deleteCategory(categoryName);
               it.remove();
               for (Iterator i = items.iterator(); i.hasNext(); ) {
                  CategoryItem item = (CategoryItem) i.next();
                  if (item.name.equals(categoryName)) {
                     // Only the first row with that name is removed, and the break leaves the
                     // inner loop at once so the changed list is not iterated further.
                     items.remove(item);
                     break;
                  }
               }
            }
            notifyDataSetChanged();
            result = getString(StringRes.categories_deleted);
            setResult(Activity.RESULT_OK);
         } else if (!items.isEmpty()) {
            result = getString(StringRes.none_selected);
         } else {
            result = getString(StringRes.no_categories);
         }
         return result;
      }

      @Override public View getView(int position, View v, ViewGroup parent) {
         CategoryItem item = (CategoryItem) getItem(position);
         CheckBox checkBox;
         TextView nameView;
         ImageView imageView;
         // A null v is a new row: it is inflated, its children are cached in a ViewHolder and the
         // click listeners are attached once. A recycled row reuses the cached views.
         if (v == null) {
            v = inflater.inflate(LayoutRes.category_row, null);
            nameView = v.findViewById(IdRes.category_name);
            checkBox = v.findViewById(IdRes.category_check);
            imageView = v.findViewById(IdRes.category_rename);
            v.setTag(new ViewHolder(nameView, checkBox, imageView));
            checkBox.setOnClickListener(view -> onCheckBoxClicked(view));
            imageView.setOnClickListener(view -> onRenameClicked(view));
         } else {
            ViewHolder wrapper = (ViewHolder) v.getTag();
            checkBox = wrapper.checkBox;
            nameView = wrapper.nameView;
            imageView = wrapper.iconView;
         }
         // Both tags are set again on every call, because a recycled row may now show a different
         // item.
         checkBox.setTag(item);
         imageView.setTag(item);
         checkBox.setChecked(item.isChecked());
         nameView.setText(item.name);
         return v;
      }
   }

   /**
    * Handles the add dialog's result. The timestamp is in whole seconds, e.g. 12345 ms becomes 12.
    * The new row is appended unticked at the end and is not sorted into place.
    */
   private void addCategory(String key, Bundle result) {
      String newName = result.getString("category");
      if (newName != null) {
         long currentTime = System.currentTimeMillis() / 1000;
         if (DictionaryBase.database.insertCategory(newName, currentTime, "", "")) {
            categoryAdapter.add(new CategoryItem(newName, false));
            setResult(Activity.RESULT_OK);
         } else {
            Snackbar.make(
                  findViewById(android.R.id.content),
                  getString(StringRes.category_failed),
                  Snackbar.LENGTH_SHORT
            ).show();
         }
      } else {
         Log.e("CategoryManager", "new category name is null!");
      }
   }

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes.category_manager);

      Toolbar toolbar = findViewById(IdRes.toolbar);
      setSupportActionBar(toolbar);
      ActionBar ab = getSupportActionBar();
      if (ab != null)
         ab.setDisplayHomeAsUpEnabled(!NavigationCheck.hasBackButton(this));

      Intent intent = getIntent();
      if (intent != null)
         currentCategory = intent.getStringExtra("current_cat");

      // The shared static database is created here only when the field is still null.
      if (DictionaryBase.database == null)
         DictionaryBase.database = new UserDB(this);
      ArrayList categories = DictionaryBase.database.getCategoryNames();
      // ArrayList.remove(Object) removes only the first entry equal to the current category.
      if (currentCategory != null)
         categories.remove(currentCategory);
      Collections.sort(categories);

      List items = new ArrayList();
      for (Iterator it = categories.iterator(); it.hasNext(); ) {
         items.add(new CategoryItem((String) it.next(), false));
      }
      ListView listView = findViewById(IdRes.category_list);
      CategoryAdapter adapter = new CategoryAdapter(this, items);
      // categoryAdapter is assigned only here, so the menu handlers that use it rely on onCreate
      // having run.
      listView.setAdapter(categoryAdapter = adapter);
   }

   @Override public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(MenuRes.category_manager, menu);
      return true;
   }

   @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
      int id = menuItem.getItemId();
      if (id == android.R.id.home) {
         finish();
         return true;
      }
      if (id == IdRes.action_delete) {
         String result = categoryAdapter.deleteSelected();
         Snackbar.make(
               findViewById(android.R.id.content),
               result,
               Snackbar.LENGTH_SHORT
         ).show();
         return true;
      }
      if (id == IdRes.action_add) {
         getSupportFragmentManager().setFragmentResultListener("category_key", this,
               (key, result) -> addCategory(key, result));
         AddCategoryDialog dialog = AddCategoryDialog.newInstance(null);
         dialog.show(getSupportFragmentManager(), "new_category_dialog");
         return true;
      }
      return super.onOptionsItemSelected(menuItem);
   }

   @Override protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }
}
