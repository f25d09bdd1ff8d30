// Stand-in for androidx.preference.ListPreferenceDialogFragmentCompat (AndroidX is not served here): the single-choice
// dialog of a ListPreference as a DialogFragment (so it outlives a rotation); it finds its preference by key in its
// target PreferenceFragmentCompat, and a choice closes it and is stored.
package androidx.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ListPreferenceDialogFragmentCompat extends DialogFragment {
    public static ListPreferenceDialogFragmentCompat newInstance(String key) {
        ListPreferenceDialogFragmentCompat fragment = new ListPreferenceDialogFragmentCompat();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListPreference list = ((PreferenceFragmentCompat) getTargetFragment()).findPreference(getArguments().getString("key"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(list.getTitle())
                .setSingleChoiceItems(list.getEntries(), list.findIndexOfValue(list.getValue()), (dialog, which) -> {
                    dismiss();
                    list.setValue(list.getEntryValues()[which].toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
