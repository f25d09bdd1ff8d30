// Stand-in for androidx.preference.ListPreference (AndroidX is not served here): one value of android:entryValues,
// persisted as a String; its single-choice dialog is shown by PreferenceFragmentCompat.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Never saves the value in instance state, which androidx does for a non-persistent
 * ListPreference.
 */
public class ListPreference extends DialogPreference {
    private static final int[] ATTRS = sorted(android.R.attr.entries, android.R.attr.entryValues);

    private CharSequence[] mEntries, mEntryValues;
    private String mValue;
    private boolean mValueSet;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the android: forms of entries and entryValues are read. androidx also reads their
        // app: forms and app:useSimpleSummaryProvider.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mEntries = a.getTextArray(at(ATTRS, android.R.attr.entries));
        mEntryValues = a.getTextArray(at(ATTRS, android.R.attr.entryValues));
        a.recycle();
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        if (changed || !mValueSet) {
            mValue = value;
            mValueSet = true;
            persistString(value);
            if (changed) notifyChanged();
        }
    }

    public String getValue() {
        return mValue;
    }

    public CharSequence getEntry() {
        int index = findIndexOfValue(mValue);
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null)
            for (int i = mEntryValues.length - 1; i >= 0; i--)
                if (TextUtils.equals(mEntryValues[i].toString(), value)) return i;
        return -1;
    }

    // A summary such as "%s" shows the chosen entry.
    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (getSummaryProvider() != null || summary == null) return summary;
        CharSequence entry = getEntry();
        return String.format(summary.toString(), entry == null ? "" : entry);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }
}
