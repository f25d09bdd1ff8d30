// Stand-in for androidx.preference.CheckBoxPreference (AndroidX is not served here): a TwoStatePreference shown
// with a framework CheckBox.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxPreference extends TwoStatePreference {
    /**
     * Only the XML constructor exists; androidx has others.
     */
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    View onCreateWidget(Context context) {
        return showState(new CheckBox(context));
    }
}
