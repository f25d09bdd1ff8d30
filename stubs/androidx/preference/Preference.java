// Stand-in for androidx.preference.Preference (AndroidX is not served here): reads the android: attributes of
// its XML tag, persists to the default SharedPreferences and draws its list row from framework views.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class Preference {
    private static final int[] ATTRS = sorted(android.R.attr.key, android.R.attr.title, android.R.attr.summary,
            android.R.attr.defaultValue);

    private final Context mContext;
    PreferenceManager mPreferenceManager;
    Intent mIntent;
    private final String mKey;
    private final CharSequence mTitle;
    private CharSequence mSummary;
    private Object mDefaultValue;
    private boolean mEnabled = true, mVisible = true;
    private SummaryProvider mSummaryProvider;

    public Preference(Context context, AttributeSet attrs) {
        mContext = context;
        // Only key, title, summary and defaultValue are read from android: attributes. androidx
        // also reads enabled, persistent, dependency, icon and order, and the app: forms of each.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        mKey = a.getString(at(ATTRS, android.R.attr.key));
        mTitle = a.getText(at(ATTRS, android.R.attr.title));
        mSummary = a.getText(at(ATTRS, android.R.attr.summary));
        if (a.hasValue(at(ATTRS, android.R.attr.defaultValue)))
            mDefaultValue = onGetDefaultValue(a, at(ATTRS, android.R.attr.defaultValue));
        a.recycle();
        a = appAttribute(context, attrs, "defaultValue");
        if (a != null) {
            if (mDefaultValue == null) mDefaultValue = onGetDefaultValue(a, 0);
            a.recycle();
        }
    }

    static int[] sorted(int... ids) {
        Arrays.sort(ids);
        return ids;
    }

    static int at(int[] sortedIds, int id) {
        return Arrays.binarySearch(sortedIds, id);
    }

    // androidx's own attributes are written in the app namespace (the app declares them); found by name.
    static TypedArray appAttribute(Context context, AttributeSet attrs, String name) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++)
            if (name.equals(attrs.getAttributeName(i)) && attrs.getAttributeNameResource(i) >>> 24 != 0x01)
                return context.obtainStyledAttributes(attrs, new int[] {attrs.getAttributeNameResource(i)});
        return null;
    }

    public String getKey() {
        return mKey;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSummary() {
        return mSummaryProvider != null ? mSummaryProvider.provideSummary(this) : mSummary;
    }

    public void setSummary(CharSequence summary) {
        if (mSummaryProvider != null)
            throw new IllegalStateException("Preference already has a SummaryProvider set.");
        // Notifies even when the summary is unchanged, where androidx notifies only on a change.
        mSummary = summary;
        notifyChanged();
    }

    public void setSummary(int summaryResId) {
        setSummary(mContext.getString(summaryResId));
    }

    public final void setSummaryProvider(SummaryProvider summaryProvider) {
        mSummaryProvider = summaryProvider;
        notifyChanged();
    }

    public final SummaryProvider getSummaryProvider() {
        return mSummaryProvider;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        // Dependent preferences are not told of the change, as androidx does through
        // notifyDependencyChange.
        if (mEnabled != enabled) {
            mEnabled = enabled;
            notifyChanged();
        }
    }

    public final boolean isVisible() {
        return mVisible;
    }

    public final void setVisible(boolean visible) {
        if (mVisible != visible) {
            mVisible = visible;
            notifyChanged();
        }
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferenceManager == null ? null : mPreferenceManager.getSharedPreferences();
    }

    protected boolean shouldPersist() {
        // There is no persistent flag, so any keyed preference with a manager persists. androidx
        // also honours android:persistent.
        return mPreferenceManager != null && mKey != null;
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) return false;
        // Writes even a value equal to the stored one and ignores any PreferenceDataStore.
        // androidx skips the write when the stored value already matches.
        getSharedPreferences().edit().putString(mKey, value).apply();
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistInt(int value) {
        if (!shouldPersist()) return false;
        getSharedPreferences().edit().putInt(mKey, value).apply();
        return true;
    }

    protected int getPersistedInt(int defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getInt(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) return false;
        getSharedPreferences().edit().putBoolean(mKey, value).apply();
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    protected void onSetInitialValue(Object defaultValue) {
    }

    // Joined to its tree: the stored value when there is one, else the XML default.
    void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        mPreferenceManager = preferenceManager;
        if (shouldPersist() && getSharedPreferences().contains(mKey))
            onSetInitialValue(null);
        else if (mDefaultValue != null)
            onSetInitialValue(mDefaultValue);
    }

    protected void notifyChanged() {
        if (mPreferenceManager != null && mPreferenceManager.mFragment != null)
            mPreferenceManager.mFragment.refresh();
    }

    protected void onClick() {
    }

    void performClick() {
        // Unlike androidx, there is no selectable check and no OnPreferenceClickListener step
        // before onClick and the intent.
        if (!isEnabled()) return;
        onClick();
        if (mIntent != null) mContext.startActivity(mIntent);
    }

    protected Parcelable onSaveInstanceState() {
        return BaseSavedState.EMPTY_STATE;
    }

    protected void onRestoreInstanceState(Parcelable state) {
    }

    void dispatchSaveInstanceState(Bundle container) {
        Parcelable state = mKey == null ? null : onSaveInstanceState();
        if (state != null) container.putParcelable(mKey, state);
    }

    void dispatchRestoreInstanceState(Bundle container) {
        Parcelable state = mKey == null ? null : container.getParcelable(mKey);
        if (state != null) onRestoreInstanceState(state);
    }

    // The list row: title, summary and the widget of two-state preferences.
    View getView(ViewGroup parent) {
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight((int) (64 * dp));
        row.setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView title = new TextView(context);
        title.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        title.setText(getTitle());
        title.setEnabled(isEnabled());
        texts.addView(title);
        CharSequence summary = getSummary();
        if (!TextUtils.isEmpty(summary)) {
            TextView summaryView = new TextView(context);
            summaryView.setTextAppearance(android.R.style.TextAppearance_Material_Small);
            summaryView.setText(summary);
            summaryView.setEnabled(isEnabled());
            texts.addView(summaryView);
        }
        View widget = onCreateWidget(context);
        if (widget != null) {
            widget.setEnabled(isEnabled());
            row.addView(widget);
        }
        return row;
    }

    View onCreateWidget(Context context) {
        return null;
    }

    public interface SummaryProvider<T extends Preference> {
        CharSequence provideSummary(T preference);
    }

    public static class BaseSavedState extends AbsSavedState {
        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }
}
