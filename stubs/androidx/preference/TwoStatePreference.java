// Stand-in for androidx.preference.TwoStatePreference (AndroidX is not served here): a Preference holding a
// boolean, toggled by a click and persisted; its row shows a framework CompoundButton.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

public abstract class TwoStatePreference extends Preference {
    private boolean mChecked, mCheckedSet;

    public TwoStatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        setChecked(!mChecked);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setChecked(getPersistedBoolean(defaultValue != null && (Boolean) defaultValue));
    }

    // The row's button only shows the state; the row's click toggles it.
    View showState(CompoundButton button) {
        button.setChecked(mChecked);
        button.setClickable(false);
        button.setFocusable(false);
        return button;
    }
}
