// Stand-in for androidx.core.app.ComponentActivity (AndroidX is not served here): the framework Activity as a LifecycleOwner, base of the androidx activity classes.
package androidx.core.app;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

public class ComponentActivity extends Activity implements LifecycleOwner {
}
