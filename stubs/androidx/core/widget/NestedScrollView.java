// Stand-in for androidx.core.widget.NestedScrollView (AndroidX is not served here): the framework
// ScrollView (a FrameLayout) scrolls its one child and is a nested-scrolling parent.
package androidx.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NestedScrollView extends ScrollView {

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
