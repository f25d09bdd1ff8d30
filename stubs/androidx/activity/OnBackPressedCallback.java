// Stand-in for androidx.activity.OnBackPressedCallback (AndroidX is not served here): a back-press handler an OnBackPressedDispatcher calls while it is enabled.
package androidx.activity;

/**
 * Lacks remove(), which the AndroidX class has.
 */
public abstract class OnBackPressedCallback {
    private boolean mEnabled;

    public OnBackPressedCallback(boolean enabled) {
        mEnabled = enabled;
    }

    public final boolean isEnabled() {
        return mEnabled;
    }

    public final void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public abstract void handleOnBackPressed();
}
