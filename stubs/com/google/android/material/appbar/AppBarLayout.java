// Stand-in for com.google.android.material.appbar.AppBarLayout (Material is not served here): a vertical
// framework LinearLayout; with no scrolling parent, collapsing moves it up out of sight.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpanded(boolean expanded) {
        setTranslationY(expanded ? 0 : -getHeight());
    }
}
