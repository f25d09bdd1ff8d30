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
        int night = AppCompatDelegate.nightModeUiBits();
        if (night != 0) {
            Configuration override = new Configuration();
            override.uiMode = night;
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
