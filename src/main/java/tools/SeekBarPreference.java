/*
 * Dialog preference holding an integer within a configured range. The constructor reads min
 * (fallback 0), max (100), default (50), format, value type and step from styled attributes;
 * onSetInitialValue then loads the persisted int, falling back to that default, and setValue keeps
 * it in memory and persists it. SavedState carries min, max and savedValue through a Parcel across
 * instance-state save and restore.
 */
package tools;

import res.SeekBarAttrs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public final class SeekBarPreference extends DialogPreference {
    /**
     * Increment between values; stays 1 unless the step attribute is present.
     */
    private int step = 1;
    /**
     * Becomes true only when the valueType attribute equals exactly "percentage".
     */
    private boolean percentage = false;
    private int defaultValue;
    private int minValue;
    private int maxValue;
    private String format;
    private int value;
    private int savedValue;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No default style attribute or resource is given, so values come only from attrs or the
        // fallbacks passed to getInteger below.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, SeekBarAttrs.attrs, 0, 0);

        try {
            this.minValue = array.getInteger(SeekBarAttrs.min, 0);
            this.maxValue = array.getInteger(SeekBarAttrs.max, 100);
            this.defaultValue = array.getInteger(SeekBarAttrs.defaultValue, 50);
            this.format = array.getString(SeekBarAttrs.format);
            if ("percentage".equals(array.getString(SeekBarAttrs.valueType))) {
                this.percentage = true;
            }

            String step = array.getString(SeekBarAttrs.step);
            if (null != step) {
                // Step is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException out of the constructor after the finally block has run.
                this.step = Integer.parseInt(step);
            }
        } finally {
            // Recycling in finally releases the TypedArray even when parsing throws; it must not
            // be read after this.
            array.recycle();
        }

    }

    public int getDefaultValue() {
        return this.defaultValue;
    }

    public int getStep() {
        return this.step;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public String getFormat() {
        return this.format;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isPercentage() {
        return this.percentage;
    }

    public void setValue(int value) {
        this.value = value;
        // persistInt writes only when the preference is persistent; the in-memory value changes
        // either way.
        this.persistInt(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray array, int index) {
        // Reads the framework's default attribute with 0 as fallback, but onSetInitialValue
        // ignores its argument and uses defaultValue from the constructor.
        return array.getInt(index, 0);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class match rather than instanceof, so any other state object goes to the
        // superclass untouched.
        if (null != state && state.getClass().equals(SeekBarPreference.SavedState.class)) {
            SeekBarPreference.SavedState ss = (SeekBarPreference.SavedState)state;
            this.minValue = ss.minValue;
            this.maxValue = ss.maxValue;
            this.savedValue = ss.savedValue;
            // The wrapped parent state must reach the superclass, or DialogPreference would lose
            // its own saved state.
            super.onRestoreInstanceState(ss.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SeekBarPreference.SavedState ss = new SeekBarPreference.SavedState(superState);
        ss.minValue = this.minValue;
        ss.maxValue = this.maxValue;
        ss.savedValue = this.savedValue;
        return ss;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // E.g. with nothing persisted and defaultValue 50, this calls setValue(50), which writes
        // 50 back.
        this.setValue(this.getPersistedInt(this.defaultValue));
    }

    private static class SavedState extends Preference.BaseSavedState {
        int minValue;
        int maxValue;
        int savedValue;
        public static final Creator CREATOR = new Creator() {
            @Override
            public SeekBarPreference.SavedState createFromParcel(Parcel in) {
                return new SeekBarPreference.SavedState(in);
            }

            @Override
            public SeekBarPreference.SavedState[] newArray(int size) {
                return new SeekBarPreference.SavedState[size];
            }
        };

        public SavedState(Parcelable state) {
            super(state);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Write order must match the Parcel constructor's read order: min, max, then saved
            // value.
            dest.writeInt(this.minValue);
            dest.writeInt(this.maxValue);
            dest.writeInt(this.savedValue);
        }

        public SavedState(Parcel in) {
            super(in);
            this.minValue = in.readInt();
            this.maxValue = in.readInt();
            this.savedValue = in.readInt();
        }

    }
}
