/*
 * Shows a list of categories with three-state checkboxes so the user can mark each one as
 * assigned, unassigned or left unchanged. newInstance stores the full category list together with
 * its checked and unchecked subsets. onCreateView turns each name into a CategoryItem whose state
 * comes from those subsets, or is indeterminate when the name is in neither. Row clicks and
 * checkbox clicks both write the new state into the CategoryItem, and onClick reads those items
 * when the user confirms. Confirm reports only the checked and unchecked names under
 * "assign_cat_key", so items still indeterminate appear in neither list.
 */
package app.dictionary;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.ThemeRes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.ui.CategoryItem;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.List;

public final class AssignCategoryDialog extends AppCompatDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayAdapter categoryAdapter;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Keeps a row's label and checkbox so that recycled rows do not need findViewById again.
     */
    private static class CategoryViewHolder {
        private final MaterialCheckBox checkBox;
        private final TextView label;

        CategoryViewHolder(TextView label, MaterialCheckBox checkBox) {
            this.checkBox = checkBox;
            this.label = label;
        }
    }

    /**
     * Binds CategoryItem objects to rows. Each checkbox's tag is kept pointing at the item the row
     * currently shows.
     */
    private static class CategoryAdapter extends ArrayAdapter {
        private final LayoutInflater inflater;

        CategoryAdapter(Context context, List items) {
            super(context, LayoutRes.categoryItem, IdRes.categoryName, items);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Runs after the checkbox has already changed its own state on click. It copies that state
         * into the tagged item, so the item holds the user's choice rather than the view.
         */
        private static void updateItemState(View checkBoxView) {
            MaterialCheckBox checkBox = (MaterialCheckBox) checkBoxView;
            CategoryItem item = (CategoryItem) checkBox.getTag();
            item.setState(checkBox.getCheckedState());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MaterialCheckBox checkBox;
            TextView label;
            CategoryItem item = (CategoryItem) getItem(position);
            View view;
            // A new row is inflated and given its holder tag and click listener once. A recycled
            // row reuses the holder it already carries.
            if (convertView == null) {
                view = inflater.inflate(LayoutRes.categoryItem, null);
                label = view.findViewById(IdRes.categoryName);
                checkBox = view.findViewById(IdRes.categoryCheckbox);
                view.setTag(new CategoryViewHolder(label, checkBox));

                checkBox.setOnClickListener(AssignCategoryDialog.CategoryAdapter::updateItemState);
            } else {
                view = convertView;
                CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
                checkBox = holder.checkBox;
                label = holder.label;
            }

            // Tag and state are reset on every bind because a recycled checkbox may have shown
            // another item. Without this, a click would update the wrong CategoryItem.
            checkBox.setTag(item);
            checkBox.setCheckedState(item.getState());
            label.setText(item.getName());
            return view;
        }
    }

    public static AssignCategoryDialog newInstance(ArrayList categories, ArrayList unchecked, ArrayList checked) {
        AssignCategoryDialog dialog = new AssignCategoryDialog();
        Bundle arguments = new Bundle();

        arguments.putStringArrayList("categories", categories);
        arguments.putStringArrayList("unchecked", unchecked);
        arguments.putStringArrayList("checked", checked);

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public int getTheme() {
        return ThemeRes.dialogTheme;
    }

    @Override
    public void onClick(View v) {
        if (v == this.cancelButton) {
            dismiss();
        } else if (v == this.confirmButton) {
            Bundle result = new Bundle();
            // The adapter items were built in the same order as this list, so adapter index i
            // corresponds to categories.get(i).
            ArrayList<String> categories = this.getArguments().getStringArrayList("categories");

            ArrayList<String> uncheckedCategories = new ArrayList<>();
            ArrayList<String> checkedCategories = new ArrayList<>();

            // A null category list gives two empty result lists.
            if (categories != null) {
                for (int i = 0; i < categoryAdapter.getCount(); ++i) {
                    CategoryItem item = (CategoryItem) categoryAdapter.getItem(i);
                    final int state = item.getState();
                    if (state == MaterialCheckBox.STATE_CHECKED) {
                        checkedCategories.add(categories.get(i));
                    } else if (state == MaterialCheckBox.STATE_UNCHECKED) {
                        uncheckedCategories.add(categories.get(i));
                    }
                }
            }
            
            result.putStringArrayList("checked_checkboxes", checkedCategories);
            result.putStringArrayList("unchecked_checkboxes", uncheckedCategories);

            getParentFragmentManager().setFragmentResult("assign_cat_key", result);
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The clicked row carries the CategoryViewHolder tag that getView set on it.
        CategoryViewHolder holder = (CategoryViewHolder) view.getTag();

        CategoryItem item = (CategoryItem) categoryAdapter.getItem(position);
        final int state = item.getState();
        final int newState;
        // Row clicks cycle only between checked and unchecked. An indeterminate item becomes
        // checked, so once touched it cannot return to indeterminate; for example indeterminate,
        // then checked, then unchecked, then checked.
        if (state == MaterialCheckBox.STATE_INDETERMINATE || state == MaterialCheckBox.STATE_UNCHECKED) {
            newState = MaterialCheckBox.STATE_CHECKED;
        } else { // state == MaterialCheckBox.STATE_CHECKED
            newState = MaterialCheckBox.STATE_UNCHECKED;
        }

        item.setState(newState);
        // The visible checkbox is updated directly, because the adapter is not asked to redraw the
        // row.
        holder.checkBox.setCheckedState(newState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.dialogAssignCategory, container);

        requireDialog().setTitle(StringRes.assignCategory);

        if (getArguments() != null) {
            ArrayList<String> categories = this.getArguments().getStringArrayList("categories");
            ArrayList<String> uncheckedCategories = this.getArguments().getStringArrayList("unchecked");
            ArrayList<String> checkedCategories = this.getArguments().getStringArrayList("checked");

            ArrayList items = new ArrayList<>();
            if (categories != null) {
                for (String category : categories) {
                    // Checked wins when a name appears in both subsets.
                    if (checkedCategories != null && checkedCategories.contains(category)) {
                        items.add(new CategoryItem(category, MaterialCheckBox.STATE_CHECKED));
                    } else if (uncheckedCategories != null && uncheckedCategories.contains(category)) {
                        items.add(new CategoryItem(category, MaterialCheckBox.STATE_UNCHECKED));
                    } else {
                        items.add(new CategoryItem(category,MaterialCheckBox.STATE_INDETERMINATE));
                    }
                }
            }

            ListView listView = view.findViewById(IdRes.categoryList);
            listView.setOnItemClickListener(this);
            categoryAdapter = new AssignCategoryDialog.CategoryAdapter(inflater.getContext(), items);
            listView.setAdapter(categoryAdapter);

            // The confirm button is wired only when arguments exist; without them only cancel
            // responds.
            this.confirmButton = view.findViewById(IdRes.okButton);
            this.confirmButton.setOnClickListener(this);
        } else {
            Log.d("AssignCategoryDialog", "onCreateView: getArguments() is null!");
        }

        this.cancelButton = view.findViewById(IdRes.cancelButton);
        this.cancelButton.setOnClickListener(this);

        return view;
    }
}
