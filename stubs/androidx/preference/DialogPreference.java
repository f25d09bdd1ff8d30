// Stand-in for androidx.preference.DialogPreference (AndroidX is not served here): a Preference whose click asks
// its PreferenceFragmentCompat to show its dialog (onDisplayPreferenceDialog).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public abstract class DialogPreference extends Preference {
    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // Bypasses PreferenceManager.showDialog, which tolerates a missing listener.
        mPreferenceManager.mFragment.onDisplayPreferenceDialog(this);
    }
}
