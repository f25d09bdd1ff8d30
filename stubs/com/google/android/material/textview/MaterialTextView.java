// Stand-in for com.google.android.material.textview.MaterialTextView (Material is not served here): the
// framework TextView does the work.
package com.google.android.material.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaterialTextView extends TextView {

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
