// Stand-in for androidx.appcompat.widget.LinearLayoutCompat (AndroidX is not served here): the
// framework LinearLayout does the work.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Extends LinearLayout, while AndroidX's LinearLayoutCompat extends ViewGroup.
 */
public class LinearLayoutCompat extends LinearLayout {

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
