/*
 * Shows a dialog that asks for a category name, either empty for a new category or prefilled for a
 * rename when newInstance received a non-null name. onCreateView reads that argument to fill the
 * field and choose the title. onClick checks the trimmed text and, if it is valid, posts it to the
 * parent fragment manager under "category_key" before closing.
 */
package app.dictionary;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.ThemeRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;

public final class AddCategoryDialog extends AppCompatDialogFragment implements View.OnClickListener {
    private EditText nameInput;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * A null category leaves the arguments bundle empty, and onCreateView treats that as creating
     * a new category.
     */
    public static AddCategoryDialog newInstance(String category) {
        AddCategoryDialog dialog = new AddCategoryDialog();
        Bundle arguments = new Bundle();

        if (category != null) {
            arguments.putString("category", category);
        }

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
            String categoryName = this.nameInput.getText().toString().trim();
            // Only letters, digits, underscore, dot and hyphen are allowed, so "my-list_2" passes
            // and "my list" fails on the space. Empty text must be rejected separately because the
            // pattern's `*` would match it. On failure the dialog stays open and shows an error on
            // the field.
            if (categoryName.isEmpty() || !categoryName.matches("^[_.\\-\\p{L}\\d]*$")) {
                this.nameInput.setError(getString(StringRes.invalidCategory));
            } else {
                Bundle result = new Bundle();
                result.putString("category", categoryName);
                // The listener registered for "category_key" reads the name from the "category"
                // entry of this bundle.
                getParentFragmentManager().setFragmentResult("category_key", result);
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.dialogAddCategory, container);

        this.nameInput = view.findViewById(IdRes.categoryInput);
        int titleId = StringRes.newCategory;

        if (getArguments() != null) {
            String category = this.getArguments().getString("category");
            if (category != null) {
                this.nameInput.setText(category);
                // Puts the cursor after the existing name so that typing extends it.
                this.nameInput.setSelection(category.length());
                titleId = StringRes.renameCategory;
            }
        }

        // The title changes to rename only when a name was passed in.
        requireDialog().setTitle(titleId);

        this.confirmButton = view.findViewById(IdRes.okButton);
        this.cancelButton = view.findViewById(IdRes.cancelButton);

        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);

        return view;
    }
}
