package wellefen.dictionary.backend;

import res.ArrayIds;

import app.ui.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ListPreference} that selects an action from the available
 * action entries. The camera action is only offered when a camera is
 * available, the words index action is never offered.
 */
public final class SelectAction extends ListPreference {
    public SelectAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        /* read values from enumerating XML entry */
        Resources res = context.getResources();
        String[] values = res.getStringArray(ArrayIds.actions_values);
        String[] entries = res.getStringArray(ArrayIds.actions_descr);
        // number of entries
        int elements = Math.min(values.length, entries.length);

        // Only the first min(values, entries) pairs are read, so extra items in the longer array
        // are dropped. Values and entries stay paired by index.
        List<String> valuesList = new ArrayList<>(elements);
        List<String> entriesList = new ArrayList<>(elements);
        final boolean hasCamera = AppUtils.isBackCameraAvailable(context);

        for (int i = 0; i < elements; i++) {
            // skip camera, if not available, and the words index
            if ((!hasCamera && values[i].equals("camera")) || values[i].equals("words_index")) {
                continue;
            }
            valuesList.add(values[i]);
            entriesList.add(entries[i]);
        }
        /* assign results */
        setEntries(entriesList.toArray(new String[0]));
        setEntryValues(valuesList.toArray(new String[0]));
    }

    /**
     * Passes null attributes, so no XML attributes apply.
     */
    public SelectAction(Context context) {
        this(context, null);
    }
}
