// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not served here): a FragmentActivity whose support action bar is the framework action bar (setSupportActionBar -> Activity.setActionBar); AppCompatDelegate's default night mode applies to it, and recreates it while it lives.
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // One Application a process: activities of an earlier one (a finished Robolectric test's) are gone.
        AppCompatDelegate.sActivities.removeIf(a -> a.getApplication() != newBase.getApplicationContext());
        // Always an override (resources of its own, which onCreate may turn), with the night bits the default asks.
        int night = AppCompatDelegate.nightModeUiBits();
        Configuration override = new Configuration();
        override.uiMode = night != 0 ? night : newBase.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        applyOverrideConfiguration(override);
    }

    private int mThemeResId;

    @Override
    public void setTheme(int resId) {
        super.setTheme(resId);
        mThemeResId = resId;
    }

    // A default night mode set since attachBaseContext (as just before this call) turns the resources and theme in place.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int night = AppCompatDelegate.nightModeUiBits() != 0 ? AppCompatDelegate.nightModeUiBits()
                : getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Configuration conf = new Configuration(getResources().getConfiguration());
        if ((conf.uiMode & Configuration.UI_MODE_NIGHT_MASK) != night) {
            conf.uiMode = night | (conf.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
            getResources().updateConfiguration(conf, null);
            getTheme().applyStyle(mThemeResId, true);
        }
        super.onCreate(savedInstanceState);
        // Tracked only from here on, so setDefaultNightMode recreates only activities past
        // onCreate; a change before that is caught by the check above.
        AppCompatDelegate.sActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.sActivities.remove(this);
        super.onDestroy();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar framework = getActionBar();
        if (framework == null)
            return null;
        if (mActionBar == null || mActionBar.mFramework != framework)
            mActionBar = new ActionBar(framework);
        return mActionBar;
    }
}
