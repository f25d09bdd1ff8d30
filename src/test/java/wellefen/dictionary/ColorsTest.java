/*
 * Tests for the theme and colour settings, and for how the chosen colours reach the dictionary
 * page and the toolbars. The first test walks the real path from the main screen through the
 * settings screen into SelectColors. It then hands the settings result back to the main screen and
 * looks for the new colours in the page CSS. The middle tests call the static helpers
 * applyNightMode, getThemeIndex and loadColors directly, using the shared preferences and
 * resources whose night mode the test chooses. The last test installs a shadow so that menu
 * inflation uses the action bar's themed context, which lets the toolbar text colours be checked.
 */
package wellefen.dictionary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuInflater;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;

import app.ui.ColorThemes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Theme and colours: SelectColors as the settings open it, and the colour rules pages are drawn with. */
@RunWith(RobolectricTestRunner.class)
public class ColorsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every write uses commit, so each value is stored before the activity or helper under test
     * reads it.
     */
    private final SharedPreferences prefs = TestSupport.prefs();
    @Rule
    public final TestSupport.FreshApp fresh = new TestSupport.FreshApp("en_US");

    @Test
    public void themeAndColourChosenInSelectColorsShowInThePage() throws Exception {
        ActivityController<DictionaryView> main = TestSupport.launch();
        TestSupport.search(main, "house");
        // The settings screen is started for a result, so the test keeps its intent; receiveResult
        // later delivers the settings result code to the main screen.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult open = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<PreferencesFragXML> settings = Robolectric.buildActivity(PreferencesFragXML.class, open.intent).setup();
        TestSupport.clickSetting(settings.get(), "Display and speech");
        TestSupport.clickSetting(settings.get(), "Theme and colours");
        // The "Theme and colours" row starts SelectColors as an ordinary activity, so the test
        // builds it from the intent that settings started.
        ActivityController<SelectColors> colors =
                Robolectric.buildActivity(SelectColors.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        Button theme = colors.get().findViewById(R.id.theme_button);
        // With the follow-the-system switch on, the button only names the mode and stays disabled,
        // because the system picks light or dark.
        assertEquals("Follow the system", theme.getText().toString());
        assertFalse(theme.isEnabled());

        colors.get().findViewById(R.id.theme_auto).performClick(); // recreates the screen
        TestSupport.idle();
        // The button is looked up again after the recreation, so the test uses the button in the
        // current view tree.
        theme = colors.get().findViewById(R.id.theme_button);
        assertEquals("White", theme.getText().toString());
        theme.performClick();
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's item at position 2 is Dark, as the next assertion shows; the null view is
        // enough for the list's item click.
        themes.performItemClick(null, 2, 2);
        TestSupport.idle();
        assertEquals("Dark", theme.getText().toString());
        // Only the night bits are compared, because uiMode also holds the UI type bits.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // the settings beneath are recreated on their nested screen, and Back still leads to the root one
        assertEquals(Configuration.UI_MODE_NIGHT_YES, settings.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        settings.get().getOnBackPressedDispatcher().onBackPressed();
        TestSupport.idle();
        // Settings rows read as "title|summary", so a root-screen row here shows that Back left
        // the nested screen instead of closing settings.
        assertTrue(TestSupport.settingRows(settings.get()).contains("Dictionary language|English"));

        ListView rows = colors.get().findViewById(R.id.colors_list);
        // The ListView is measured and laid out at 480 by 800, so getChildAt(0) returns the first
        // row view.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.performItemClick(rows.getChildAt(0), 0, 0); // text colour
        Dialog picker = ShadowDialog.getLatestDialog();
        // Item 5 of the picker's grid matches palette[5] below.
        TestSupport.find(picker.getWindow().getDecorView(), GridView.class).performItemClick(null, 5, 5);
        TestSupport.idle();
        int red = ColorThemes.lighten(ColorThemes.palette[5]); // lightened for the dark background
        // The theme is Dark, so the colour is stored under the dark family's dt_ key.
        assertEquals(red, prefs.getInt("dt_text_color", 0));
        // The row's colour sample is redrawn from the new preference.
        assertEquals(red, ((ColorDrawable) rows.getChildAt(0).findViewById(R.id.color_sample).getBackground()).getColor());

        // Both screens close before the result is delivered, as they would when the user leaves
        // them; settle then waits for the page to be rebuilt.
        colors.pause().stop().destroy();
        settings.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(open.intent, shadowOf(settings.get()).getResultCode(), null);
        TestSupport.settle();
        // The alpha byte is masked off and six hex digits are printed. For example, 0xFFFF6666
        // becomes "ff6666", so the CSS would read color:#ff6666.
        String css = String.format("body{background-color:#303030;color:#%06x;", red & 0xffffff);
        assertTrue(TestSupport.pageHtml(main.get()).contains(css));
    }

    @Test
    public void resetPutsBackTheThemeColours() {
        prefs.edit().putBoolean("theme_auto", false).putString("theme", "light").putInt("lt_text_color", 0xFFFF0000)
                .putInt("bookmarked_color", 0xFF00FF00).commit();
        // The activity is built without an intent, straight from the stored prefs.
        SelectColors colors = Robolectric.buildActivity(SelectColors.class).setup().get();
        colors.findViewById(R.id.reset_button).performClick();
        // Row 1 of themeColors is the light theme, which is stored here, and column 1 is its text
        // colour. The reset restores both custom colours but keeps the chosen theme.
        assertEquals(ColorThemes.themeColors[1][1], prefs.getInt("lt_text_color", 0));
        assertEquals(0xFFFFFF00, prefs.getInt("bookmarked_color", 0));
        assertEquals("light", prefs.getString("theme", null));
    }

    @Test
    public void applyNightModeFollowsTheSwitchOrTheTheme() {
        // The return value tells whether the default night mode changed, so a second call with the
        // same prefs gives false.
        assertTrue(SelectColors.applyNightMode(prefs)); // theme_auto defaults to on
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertFalse(SelectColors.applyNightMode(prefs)); // unchanged
        prefs.edit().putBoolean("theme_auto", false).putString("theme", "black").commit();
        // Black maps to night mode on and light maps to night mode off; each switch returns true
        // because the mode changes.
        assertTrue(SelectColors.applyNightMode(prefs));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        prefs.edit().putString("theme", "light").commit();
        assertTrue(SelectColors.applyNightMode(prefs));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void themeIndexAndColoursComeFromTheSystemOrTheChosenTheme() {
        // A copy of the current configuration with only the night bit set gives resources that
        // report night mode without changing the app's own configuration.
        Configuration night = new Configuration(context.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
        Resources nightResources = context.createConfigurationContext(night).getResources();
        Resources day = context.getResources();
        // While the switch is on, the index follows the system: dark (2) at night and light (1) by
        // day. Once a theme is stored, that theme wins, so black is 3 even with night resources.
        assertEquals(2, SelectColors.getThemeIndex(prefs, nightResources));
        assertEquals(1, SelectColors.getThemeIndex(prefs, day));
        prefs.edit().putBoolean("theme_auto", false).putString("theme", "black").commit();
        assertEquals(3, SelectColors.getThemeIndex(prefs, nightResources));
        prefs.edit().putString("theme", "white").commit();

        // custom colours belong to the light (lt_) or dark (dt_) family; the background is always the theme's
        prefs.edit().putInt("lt_text_color", 0xFF112233).putInt("dt_hyperlink_color", 0xFF445566).commit();
        int[] white = ColorThemes.themeColors[0];
        // White belongs to the light family, so only lt_text_color replaces column 1 and the dt_
        // hyperlink colour is ignored.
        assertArrayEquals(new int[] {white[0], 0xFF112233, white[2], white[3]}, SelectColors.loadColors(prefs, day));
        prefs.edit().putString("theme", "dark").commit();
        int[] dark = ColorThemes.themeColors[2];
        // Dark belongs to the dark family, so only dt_hyperlink_color replaces column 2.
        assertArrayEquals(new int[] {dark[0], dark[1], 0xFF445566, dark[3]}, SelectColors.loadColors(prefs, day));
    }

    /** A device inflates the menu in the action bar's themed context; Robolectric's Activity uses the activity. */
    @Implements(Activity.class)
    public static class ShadowBarMenuActivity extends ShadowActivity {
        /**
         * The activity this shadow stands in for; its real action bar supplies the themed context.
         */
        @RealObject
        private Activity activity;

        @Implementation
        protected MenuInflater getMenuInflater() {
            ActionBar bar = activity.getActionBar();
            // Without an action bar, inflation falls back to the activity's own context.
            return new MenuInflater(bar != null ? bar.getThemedContext() : activity, activity);
        }
    }

    private static void assertReadable(String what, int text, int background) {
        // Readable means a dark background with non-dark text. The message names the theme and
        // element, so a failure shows which one broke.
        assertTrue(what, ColorThemes.isDark(background) && !ColorThemes.isDark(text));
    }

    @Test
    @Config(shadows = ShadowBarMenuActivity.class)
    public void toolbarsReadLightOnDarkInTheDefaultAndDarkThemes() throws Exception {
        for (String theme : new String[] {"default", "dark"}) {
            // The "default" pass keeps the follow-the-system switch on with a day configuration.
            // Prefs are not cleared between passes, so only the second pass turns Dark on.
            if (theme.equals("dark")) prefs.edit().putBoolean("theme_auto", false).putString("theme", theme).commit();
            ActivityController<DictionaryView> main = TestSupport.launch();
            DictionaryView activity = main.get();
            // The toolbar's ColorDrawable colour is the background that both the spinner text and
            // the title are checked against.
            int bar = ((ColorDrawable) activity.findViewById(R.id.my_toolbar).getBackground()).getColor();
            Spinner languages = activity.findViewById(R.id.spinnerLanguages);
            assertReadable(theme + " language", ((TextView) languages.getSelectedView()).getCurrentTextColor(), bar);
            // Expanding the search and typing "ho" fills the suggestion adapter; idle lets the
            // filtered results arrive.
            activity.searchItem.expandActionView();
            activity.searchView.setQuery("ho", false);
            TestSupport.idle();
            AutoCompleteTextView field = activity.autoCompleteView;
            // Row 0 is built straight from the adapter, with a throwaway ListView as parent,
            // instead of showing the popup.
            TextView row = (TextView) field.getAdapter().getView(0, null, new ListView(field.getContext()));
            // A row may carry its own colour; otherwise the popup's GradientDrawable colour lies
            // behind the text.
            int dropDown = row.getBackground() instanceof ColorDrawable ? ((ColorDrawable) row.getBackground()).getColor()
                    : ((GradientDrawable) field.getDropDownBackground()).getColor().getDefaultColor();
            assertReadable(theme + " suggestion", row.getCurrentTextColor(), dropDown);
            // The main screen is destroyed so the next pass launches a fresh one with the new
            // theme.
            main.pause().stop().destroy();

            Toolbar toolbar = Robolectric.buildActivity(SelectBookmarks.class).setup().get().findViewById(R.id.toolbar);
            TextView title = null;
            // android.widget.Toolbar has no public getter for its title view, so the child
            // TextView whose text equals the title is found by scanning.
            for (int i = 0; i < toolbar.getChildCount(); i++)
                if (toolbar.getChildAt(i) instanceof TextView child && child.getText().equals(toolbar.getTitle())) title = child;
            assertReadable(theme + " title", title.getCurrentTextColor(), ((ColorDrawable) toolbar.getBackground()).getColor());
        }
    }
}
