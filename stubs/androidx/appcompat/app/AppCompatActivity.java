// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not served here): a FragmentActivity whose support action bar is the framework action bar (setSupportActionBar -> Activity.setActionBar).
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        int night = AppCompatDelegate.nightModeUiBits();
        if (night != 0) {
            Configuration override = new Configuration();
            override.uiMode = night;
            applyOverrideConfiguration(override);
        }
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
