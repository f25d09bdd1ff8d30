// Stand-in for com.google.android.material.checkbox.MaterialCheckBox (Material is not served here): a
// framework CheckBox with a third, indeterminate state (not checked; a click from it checks the box).
package com.google.android.material.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class MaterialCheckBox extends CheckBox {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    public static final int STATE_INDETERMINATE = 2;

    // No initializer: CheckBox's constructor may already have set it through setChecked.
    private int checkedState;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCheckedState() {
        return checkedState;
    }

    public void setCheckedState(int state) {
        checkedState = state;
        super.setChecked(state == STATE_CHECKED);
    }

    @Override public void setChecked(boolean checked) {
        setCheckedState(checked ? STATE_CHECKED : STATE_UNCHECKED);
    }
}
