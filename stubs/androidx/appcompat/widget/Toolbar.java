// Stand-in for androidx.appcompat.widget.Toolbar (AndroidX is not served here): the framework
// toolbar does the work; AppCompatActivity.setSupportActionBar hands it to Activity.setActionBar.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the framework Toolbar here; the library's Toolbar extends ViewGroup directly and is no
 * android.widget.Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
