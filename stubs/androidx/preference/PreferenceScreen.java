// Stand-in for androidx.preference.PreferenceScreen (AndroidX is not served here): the root of a preference
// list; a nested one is a row whose click hands it to the activity's OnPreferenceStartScreenCallback.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        if (mIntent != null || mPreferences.isEmpty()) return;
        mPreferenceManager.mFragment.onNavigateToScreen(this);
    }
}
