/*
 * Runs the home-screen widget's provider, its configuration screen and its click target against
 * Robolectric's widget host. Each widget's language is read from the "wellefen.dictionary"
 * preferences under "language_" plus the widget id. Updates draw that language on the widget's
 * label, deletion removes it, and a click starts DictionaryWidget in that language, or in the
 * current dictionary when none is stored. setUp resets the install without the FreshApp rule, so
 * no language pack is present until a test installs one.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget, run through Robolectric's app-widget host. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowAppWidgetManager host;
    /**
     * The widget languages, kept in a file separate from the default preferences that hold the
     * app's dictionary choice.
     */
    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        app = RuntimeEnvironment.getApplication();
        // The shadow tracks the widgets created here and the views drawn for them.
        host = shadowOf(AppWidgetManager.getInstance(app));
        stored = app.getSharedPreferences("wellefen.dictionary", 0);
    }

    @Test
    public void configureDrawsLanguageAndClickOpensThatDictionary() throws Exception {
        // Creates a widget and returns its id, as the home screen does before it is configured.
        int id = host.createWidget(BasicWidget.class, R.layout.basic_widget);
        WidgetConfigure configure = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        ((Spinner) configure.findViewById(R.id.languages_spinner)).setSelection(2); // French
        configure.findViewById(R.id.ok_button).performClick();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // The result carries the widget id back, as a widget host expects from a configuration
        // screen.
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("French", label(id));

        // The button in the drawn view carries the widget's click, and the started intent is read
        // from the application.
        host.getViewFor(id).findViewById(R.id.widget_button).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        DictionaryWidget dictionary = Robolectric.buildActivity(DictionaryWidget.class, click).setup().get();
        assertEquals("fr_FR", DictionaryBase.currentLanguage(dictionary.preferences, dictionary));
        assertEquals("French", ((Spinner) dictionary.findViewById(R.id.spinnerLanguages)).getSelectedItem());
        // a search there starts the widget's screen again, which looks the word up
        TestSupport.installPack("fr_FR");
        dictionary.searchView.setQuery("maison", true);
        Intent search = shadowOf(dictionary).getNextStartedActivity();
        // The search starts DictionaryWidget again instead of handling the word in place; that
        // second screen does the lookup, which settle waits for.
        DictionaryWidget found = Robolectric.buildActivity(DictionaryWidget.class, search).setup().get();
        TestSupport.settle();
        assertEquals("maison", TestSupport.wordBar(found));
    }

    @Test
    public void configureWithoutWidgetIdCancels() {
        // With no widget id extra, the screen finishes at once with RESULT_CANCELED.
        WidgetConfigure configure = configure(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
    }

    @Test
    public void updateDrawsStoredLanguageOrDefault() {
        int[] ids = host.createWidgets(BasicWidget.class, R.layout.basic_widget, 2);
        // Only the second widget has a stored language; the first falls back to English.
        stored.edit().putString("language_" + ids[1], "de_DE").apply();
        // Addressed to the app's own package so the broadcast reaches its widget provider; idling
        // the looper delivers it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", label(ids[0]));
        assertEquals("German", label(ids[1]));
    }

    @Test
    public void deleteDropsLanguageAndClickKeepsCurrentDictionary() {
        int id = host.createWidget(BasicWidget.class, R.layout.basic_widget);
        stored.edit().putString("language_" + id, "it_IT").apply();
        // Called directly on the provider, as the host delivers a deletion.
        host.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertFalse(stored.contains("language_" + id));
        // The app's current dictionary, which a widget without a stored language follows.
        TestSupport.prefs().edit().putString("dictionary", "es_ES").apply();

        host.getViewFor(id).findViewById(R.id.widget_button).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        DictionaryWidget dictionary = Robolectric.buildActivity(DictionaryWidget.class, click).setup().get();
        assertEquals("es_ES", DictionaryBase.currentLanguage(dictionary.preferences, dictionary));
    }

    private WidgetConfigure configure(Intent intent) {
        return Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
    }

    private String label(int id) {
        // The text shown on the language label of the widget's last drawn view.
        return ((TextView) host.getViewFor(id).findViewById(R.id.widget_language)).getText().toString();
    }
}
