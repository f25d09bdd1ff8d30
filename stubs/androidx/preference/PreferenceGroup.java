// Stand-in for androidx.preference.PreferenceGroup (AndroidX is not served here): a Preference holding child
// preferences in XML order; children join the group's PreferenceManager as they are added.
package androidx.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    final List<Preference> mPreferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean addPreference(Preference preference) {
        // Appended even if the group already holds it; the library returns true without adding it
        // again.
        mPreferences.add(preference);
        if (mPreferenceManager != null) preference.onAttachedToHierarchy(mPreferenceManager);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        // A null key is searched like any other here; the library throws IllegalArgumentException
        // for it.
        if (TextUtils.equals(getKey(), key)) return (T) this;
        for (Preference child : mPreferences) {
            Preference found = child instanceof PreferenceGroup ? ((PreferenceGroup) child).findPreference(key)
                    : TextUtils.equals(child.getKey(), key) ? child : null;
            if (found != null) return (T) found;
        }
        return null;
    }

    @Override
    void dispatchSaveInstanceState(Bundle container) {
        super.dispatchSaveInstanceState(container);
        for (Preference child : mPreferences) child.dispatchSaveInstanceState(container);
    }

    @Override
    void dispatchRestoreInstanceState(Bundle container) {
        super.dispatchRestoreInstanceState(container);
        for (Preference child : mPreferences) child.dispatchRestoreInstanceState(container);
    }
}
