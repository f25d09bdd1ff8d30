/*
 * ListPreference whose stored values are the codes from the dict_values array and whose shown
 * entries are each code's language name in the default locale, found by parsing the code with
 * AppUtils.parseLocale. The summary shows the selected entry's label.
 */
package wellefen.dictionary;

import res.ArrayRes;

import app.ui.AppUtils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import java.util.Locale;

public final class SelectDictionary extends ListPreference {

    public SelectDictionary(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The entries and values arrays have the same length and matching indexes, as
        // ListPreference requires.
        String[] langsAbbr = context.getResources().getStringArray(ArrayRes.dict_values);
        String[] langsLong = new String[langsAbbr.length];
        for (int i = 0; i < langsAbbr.length; i++) {
            Locale locale = AppUtils.parseLocale(langsAbbr[i]);
            langsLong[i] = locale.getDisplayLanguage();
        }
        this.setEntries(langsLong);
        this.setEntryValues(langsAbbr);
    }

    public SelectDictionary(Context context) {
        this(context, null);
    }

    // override to show value of preference
    @Override
    public CharSequence getSummary() {
        String value = this.getValue();
        int index = this.findIndexOfValue(value);
        // findIndexOfValue returns -1 when no value is set or the value isn't listed, and the
        // resulting exception falls through to the default summary.
        try {
            CharSequence[] entries = this.getEntries();
            return entries[index];
        } catch (Exception e) {
            // fall back to the default summary
        }
        return super.getSummary();
    }
}
