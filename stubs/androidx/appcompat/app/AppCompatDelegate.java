// Stand-in for androidx.appcompat.app.AppCompatDelegate (AndroidX is not served here): keeps the process-wide default night mode; AppCompatActivity applies YES/NO to the uiMode of each new activity, and a change recreates the live ones it would turn night or day.
package androidx.appcompat.app;

import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    public static final int MODE_NIGHT_UNSPECIFIED = -100;

    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;
    // Created and not yet destroyed AppCompat activities, held weakly.
    static final Set<AppCompatActivity> sActivities = Collections.newSetFromMap(new WeakHashMap<>());

    public static void setDefaultNightMode(int mode) {
        // Throws on any other mode, including MODE_NIGHT_AUTO_BATTERY and MODE_NIGHT_AUTO_TIME,
        // where AppCompat accepts those two and only logs an unknown mode.
        if (mode != MODE_NIGHT_FOLLOW_SYSTEM && mode != MODE_NIGHT_NO && mode != MODE_NIGHT_YES
                && mode != MODE_NIGHT_UNSPECIFIED)
            throw new IllegalArgumentException("setDefaultNightMode() called with an unknown mode: " + mode);
        if (sDefaultNightMode != mode) {
            sDefaultNightMode = mode;
            for (AppCompatActivity activity : new ArrayList<>(sActivities)) {
                int night = nightModeUiBits() != 0 ? nightModeUiBits() : activity.getApplicationContext()
                        .getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != night)
                    activity.recreate();
            }
        }
    }

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }

    // Night bits of Configuration.uiMode the default mode forces, 0 when the system decides.
    static int nightModeUiBits() {
        return sDefaultNightMode == MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES
                : sDefaultNightMode == MODE_NIGHT_NO ? Configuration.UI_MODE_NIGHT_NO : 0;
    }
}
