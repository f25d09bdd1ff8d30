// Stand-in for androidx.appcompat.widget.SwitchCompat (AndroidX is not served here): the framework
// android.widget.Switch does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Extends the framework Switch here, so instanceof Switch holds; the library's SwitchCompat
 * extends CompoundButton instead.
 */
public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
