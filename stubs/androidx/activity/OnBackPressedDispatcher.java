// Stand-in for androidx.activity.OnBackPressedDispatcher (AndroidX is not served here): hands a back press to the newest enabled callback, else to the fallback (the framework Activity.onBackPressed).
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final Runnable mFallbackOnBackPressed;
    private final ArrayList<OnBackPressedCallback> mCallbacks = new ArrayList<>();
    private boolean mDispatching;

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        mFallbackOnBackPressed = fallbackOnBackPressed;
    }

    // The owner is the activity that owns this dispatcher, so the callback lives as long as it.
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback onBackPressedCallback) {
        // The owner is ignored here, whereas AndroidX adds the callback only once the owner is
        // started and drops it on destroy.
        mCallbacks.add(onBackPressedCallback);
    }

    // A callback that calls Activity.onBackPressed() again lands in the fallback, not in itself.
    public void onBackPressed() {
        if (!mDispatching) {
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                OnBackPressedCallback callback = mCallbacks.get(i);
                if (callback.isEnabled()) {
                    mDispatching = true;
                    try {
                        callback.handleOnBackPressed();
                    } finally {
                        mDispatching = false;
                    }
                    return;
                }
            }
        }
        if (mFallbackOnBackPressed != null)
            mFallbackOnBackPressed.run();
    }
}
