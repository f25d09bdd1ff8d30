// Stand-in for androidx.appcompat.app.ActionBar (AndroidX is not served here): forwards to the framework android.app.ActionBar of the activity (the Toolbar given to setSupportActionBar).
package androidx.appcompat.app;

import android.content.Context;

public class ActionBar {
    final android.app.ActionBar mFramework;

    ActionBar(android.app.ActionBar framework) {
        mFramework = framework;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mFramework.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayOptions(int options) {
        mFramework.setDisplayOptions(options);
    }

    public void setHomeAsUpIndicator(int resId) {
        mFramework.setHomeAsUpIndicator(resId);
    }

    public Context getThemedContext() {
        return mFramework.getThemedContext();
    }

    /**
     * Extends the framework ActionBar.LayoutParams, while the AndroidX one extends
     * ViewGroup.MarginLayoutParams.
     */
    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int gravity) {
            super(gravity);
        }
    }
}
