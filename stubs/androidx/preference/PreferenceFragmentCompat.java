// Stand-in for androidx.preference.PreferenceFragmentCompat (AndroidX is not served here): a Fragment that inflates
// preference XML and shows it as rows of a framework ListView; list dialogs are framework AlertDialogs.
package androidx.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment {
    private static final String ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";
    private static final String PREFERENCES_TAG = "android:preferences";

    private PreferenceManager mPreferenceManager;
    private final List<Preference> mRows = new ArrayList<>();
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mRows.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mRows.get(position).getView(parent);
        }
    };

    public interface OnPreferenceStartScreenCallback {
        boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(requireContext());
        mPreferenceManager.mFragment = this;
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    public void setPreferencesFromResource(int preferencesResId, String key) {
        PreferenceScreen xmlRoot = mPreferenceManager.inflateFromResource(requireContext(), preferencesResId);
        Preference root = key == null ? xmlRoot : xmlRoot.findPreference(key);
        if (!(root instanceof PreferenceScreen))
            throw new IllegalArgumentException("Preference object with key " + key + " is not a PreferenceScreen");
        mPreferenceManager.setPreferences((PreferenceScreen) root);
        refresh();
    }

    public PreferenceScreen getPreferenceScreen() {
        return mPreferenceManager.getPreferenceScreen();
    }

    public <T extends Preference> T findPreference(CharSequence key) {
        PreferenceScreen screen = mPreferenceManager == null ? null : getPreferenceScreen();
        return screen == null ? null : screen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> mRows.get(position).performClick());
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle container = savedInstanceState == null ? null : savedInstanceState.getBundle(PREFERENCES_TAG);
        if (container != null && getPreferenceScreen() != null)
            getPreferenceScreen().dispatchRestoreInstanceState(container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getPreferenceScreen() != null) {
            Bundle container = new Bundle();
            getPreferenceScreen().dispatchSaveInstanceState(container);
            outState.putBundle(PREFERENCES_TAG, container);
        }
    }

    // The dialog of a ListPreference: a single-choice list; a choice is stored and closes it.
    public void onDisplayPreferenceDialog(Preference preference) {
        // Only a ListPreference gets a dialog here; the library also builds dialogs for
        // EditTextPreference and MultiSelectListPreference before it throws for other types.
        if (!(preference instanceof ListPreference))
            throw new IllegalArgumentException("Cannot display dialog for an unknown Preference type: "
                    + preference.getClass().getSimpleName()
                    + ". Make sure to implement onPreferenceDisplayDialog() to handle displaying a custom dialog for this Preference.");
        ListPreference list = (ListPreference) preference;
        new AlertDialog.Builder(requireContext())
                .setTitle(list.getTitle())
                .setSingleChoiceItems(list.getEntries(), list.findIndexOfValue(list.getValue()), (dialog, which) -> {
                    dialog.dismiss();
                    // The chosen value goes straight to setValue; the library's list dialog first
                    // asks callChangeListener and stores the value only if that returns true.
                    list.setValue(list.getEntryValues()[which].toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        // Only the activity is asked here; the library first asks the callback fragment, then
        // parent fragments and the context.
        if (getActivity() instanceof OnPreferenceStartScreenCallback)
            ((OnPreferenceStartScreenCallback) getActivity()).onPreferenceStartScreen(this, preferenceScreen);
    }

    // Rows of the list: the visible preferences of the screen (a nested screen is one row).
    void refresh() {
        mRows.clear();
        if (getPreferenceScreen() != null)
            for (Preference preference : getPreferenceScreen().mPreferences)
                if (preference.isVisible()) mRows.add(preference);
        mAdapter.notifyDataSetChanged();
    }
}
