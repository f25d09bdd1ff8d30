/*
 * Configuration screen shown when a home-screen widget is placed: the user picks a language code,
 * which is stored in private preferences under that widget's id and handed to
 * BasicWidget.updateWidget to draw the widget. onCreate must run first, since it sets the fields
 * the save listener reads (the spinner, the code array, the widget id) and presets a cancelled
 * result.
 */
package wellefen.dictionary;

import res.ArrayRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

public final class WidgetConfigure extends androidx.appcompat.app.AppCompatActivity {
    private Spinner languageSpinner;
    private String[] languageCodes;
    /**
     * Zero equals AppWidgetManager.INVALID_APPWIDGET_ID, so an intent without extras leaves this
     * invalid and onCreate finishes.
     */
    private int appWidgetId = 0;
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int index = (int) languageSpinner.getSelectedItemId();
            if (index != android.widget.AdapterView.INVALID_ROW_ID) {
                final SharedPreferences.Editor edit = getSharedPreferences("wellefen.dictionary",
                        Context.MODE_PRIVATE).edit();
                // One preference per widget, e.g. widget 7 stores under "language_7".
                edit.putString("language_" + appWidgetId, languageCodes[index]);
                edit.apply();
                BasicWidget.updateWidget(WidgetConfigure.this, AppWidgetManager.getInstance(WidgetConfigure.this),
                        appWidgetId, languageCodes[index]);
            }
            // The OK result carrying the widget id is returned even when no row was selected.
            final Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that leaving the screen without pressing OK reports a cancelled widget
        // configuration.
        setResult(RESULT_CANCELED);
        setContentView(LayoutRes.widget_configuration);
        findViewById(IdRes.ok_button).setOnClickListener(saveClickListener);
        languageSpinner = (Spinner) findViewById(IdRes.languages_spinner);
        languageCodes = getResources().getStringArray(ArrayRes.languages);
        int i;
        // preselect the default language, falling back to en_US
        String lang = "en_US";
        // If the default_lang string is absent from the array, en_US is kept; if en_US is also
        // absent, no preselection is made.
        for (final String item : languageCodes) {
            if (item.equals(getString(StringRes.default_lang))) {
                lang = item;
                break;
            }
        }
        for (i = 0; i < languageCodes.length; i++) {
            if (lang.equals(languageCodes[i])) {
                languageSpinner.setSelection(i);
                break;
            }
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
}
