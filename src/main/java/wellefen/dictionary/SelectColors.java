/*
 * Activity where the user picks the app theme, or lets it follow the system night mode, and sets
 * four colors: text, hyperlink, generic and bookmarked. All state lives in the default
 * SharedPreferences. onCreate reads it through getThemeIndex and loadColors into four ColorEntry
 * objects, which ColorAdapter shows as list rows. Theme changes, resets and color picks write the
 * preferences, update the matching entries and redraw the rows. Text, hyperlink and generic colors
 * are stored under "lt_" keys for theme indexes below 2 and under "dt_" keys otherwise, so each
 * group keeps its own colors, while the bookmark color has one key.
 */
package wellefen.dictionary;

import res.ArrayRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.ui.ColorPickerDialog;
import app.ui.ColorThemes;

import java.util.ArrayList;
import java.util.List;

public final class SelectColors extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private SharedPreferences preferences;
    private ColorAdapter adapter;
    private ColorEntry textColorEntry;
    private ColorEntry hyperlinkColorEntry;
    private ColorEntry genericColorEntry;
    private ColorEntry bookmarkColorEntry;

    /**
     * One row of the color list: a label shown as text and an ARGB color shown as a swatch. The
     * color is mutable so handlers can change a row in place before the adapter redraws.
     */
    private static class ColorEntry {
        String label;
        int color;

        ColorEntry(String label, int color) {
            this.label = label;
            this.color = color;
        }

        void setColor(int color) {
            this.color = color;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Adapter over the ColorEntry list. It uses the raw ArrayAdapter type, so getItem casts each
     * element, and an element that is not a ColorEntry would throw ClassCastException.
     */
    private class ColorAdapter extends ArrayAdapter {
        private final List objects;
        private final int layoutResourceId;

        ColorAdapter(Context context, int layoutResourceId, List objects) {
            super(context, layoutResourceId, objects);
            this.objects = objects;
            this.layoutResourceId = layoutResourceId;
        }

        @Override
        public ColorEntry getItem(int index) {
            return (ColorEntry) objects.get(index);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the ListView offers one, and the item layout is
            // inflated only for new rows. Both cases then get their label and swatch set, so a
            // recycled row never keeps the values of its previous entry.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResourceId, parent, false);
            }
            ColorEntry colorEntry = getItem(position);
            ((TextView) convertView.findViewById(IdRes.color_label)).setText(colorEntry.label);
            convertView.findViewById(IdRes.color_sample).setBackgroundColor(colorEntry.color);
            return convertView;
        }
    }

    /**
     * Sets AppCompat's process-wide default night mode from preferences. On API 26+ with
     * "theme_auto" on (default true) it follows the system; otherwise the saved theme name decides
     * dark or not. For example, with auto off and a dark theme the mode becomes MODE_NIGHT_YES,
     * and if it already was, nothing is set and false is returned.
     */
    public static boolean applyNightMode(SharedPreferences sharedPreferences) {
        int modeNight;
        if ((Build.VERSION.SDK_INT >= 26) && sharedPreferences.getBoolean("theme_auto", true)) {
            modeNight = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else if (ColorThemes.isDarkTheme(sharedPreferences.getString("theme", "light"))) {
            modeNight = AppCompatDelegate.MODE_NIGHT_YES;
        } else {
            modeNight = AppCompatDelegate.MODE_NIGHT_NO;
        }
        // Setting the same mode again is skipped, so the result reports only a real change and a
        // caller can decide whether to recreate.
        if (AppCompatDelegate.getDefaultNightMode() != modeNight) {
            AppCompatDelegate.setDefaultNightMode(modeNight);
            return true; // changed
        }
        return false;
    }

    // returns theme index as in ColorThemes.themeNames
    public static int getThemeIndex(SharedPreferences sharedPreferences, Resources resources) {
        int theme;
        // With auto theme active, the index comes from the night bit of the current configuration,
        // not from the stored "theme" string, so the saved theme is ignored until auto is switched
        // off.
        if ((Build.VERSION.SDK_INT >= 26) && sharedPreferences.getBoolean("theme_auto", true)) {
            if ((resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                theme = 2; // dark
            } else {
                theme = 1; // light
            }
        } else {
            theme = ColorThemes.indexOfTheme(sharedPreferences.getString("theme", "white"));
        }
        return theme;
    }

    // returns [background, foreground, link, generic color]
    public static int[] loadColors(SharedPreferences sharedPreferences, Resources resources) {
        // The background always comes from the theme table. The other three colors use the saved
        // override for the theme's group and fall back to the theme default; for example, theme
        // index 2 with no "dt_text_color" stored gives themeColors[2][1].
        int theme_index = getThemeIndex(sharedPreferences, resources);
        int[] colors = new int[4];
        colors[0] = ColorThemes.themeColors[theme_index][0];
        // An index below 2 selects the "lt_" keys and 2 or above selects "dt_". saveColor,
        // saveThemePreset and onItemClick use the same split, so changing it means changing all
        // four.
        colors[1] = sharedPreferences.getInt((theme_index < 2) ? "lt_text_color" : "dt_text_color", ColorThemes.themeColors[theme_index][1]);
        colors[2] = sharedPreferences.getInt((theme_index < 2) ? "lt_hyperlink_color" : "dt_hyperlink_color", ColorThemes.themeColors[theme_index][2]);
        colors[3] = sharedPreferences.getInt((theme_index < 2) ? "lt_generic_color" : "dt_generic_color", ColorThemes.themeColors[theme_index][3]);
        return colors;
    }

    /**
     * Stores the switch state and recreates the activity, because onCreate decides the theme
     * button's text, its enabled state and its click listener from "theme_auto".
     */
    private void onAutoThemeChanged(CompoundButton compoundButton, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("theme_auto", value);
        editor.apply();
        recreate();
    }

    /**
     * Dialog callback where which is the chosen item index, used both in ColorThemes.themeNames
     * and in the themes array. Only a different theme writes the new name, reloads colors for its
     * group and updates the three theme-dependent rows; the bookmark row stays as it is because
     * its key doesn't depend on the theme. The button tag takes the new index, so the next dialog
     * and reset use it.
     */
    private void onThemeSelected(int prevTheme, Button themeButton, String[] themes, DialogInterface dialog, int which) {
        if (which != prevTheme) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("theme", ColorThemes.themeNames[which]);
            editor.apply();
            int[] colors = loadColors(preferences, getResources());
            textColorEntry.setColor(colors[1]);
            hyperlinkColorEntry.setColor(colors[2]);
            genericColorEntry.setColor(colors[3]);
            adapter.notifyDataSetChanged();
            themeButton.setText(themes[which]);
            themeButton.setTag(Integer.valueOf(which));
        }
        // Dismisses on every choice, including reselecting the current theme.
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showThemeDialog(Button themeButton, String[] themes, View view) {
        // The tag holds the Integer set in onCreate or onThemeSelected. It preselects the dialog
        // item and is the value compared later to detect a change.
        int currentThemeIndex = (int) themeButton.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectColors.this);
        builder.setSingleChoiceItems(
                themes,
                currentThemeIndex,
                (DialogInterface dialog, int which) -> onThemeSelected(currentThemeIndex, themeButton, themes, dialog, which)
                )
                .setNegativeButton(android.R.string.cancel, (DialogInterface dialog, int which) -> dismissDialog(dialog, which));
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Overwrites the stored theme name and the current group's colors with the preset of the theme
     * held in the button tag, and resets the bookmark color to yellow. The entries are then
     * reloaded from the just-written preferences, which works because apply updates the in-memory
     * values at once.
     */
    private void resetColors(Button themeButton, View view) {
        int themeIndex = (int) themeButton.getTag();
        saveThemePreset(themeIndex);
        int[] colors = loadColors(preferences, getResources());
        textColorEntry.setColor(colors[1]);
        hyperlinkColorEntry.setColor(colors[2]);
        genericColorEntry.setColor(colors[3]);
        bookmarkColorEntry.setColor(Color.YELLOW);
        adapter.notifyDataSetChanged();
    }

    /**
     * preset_idx is the row position plus one (1 text, 2 hyperlink, 3 generic, 4 bookmark). Any
     * other value writes nothing but still applies and repaints the swatch. v is the clicked row
     * view, whose swatch is painted directly.
     */
    private static void saveColor(SharedPreferences sharedPreferences, int preset_idx, int theme_index, View v, int newColor) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (preset_idx) {
            case 1:
                editor.putInt((theme_index < 2) ? "lt_text_color" : "dt_text_color", newColor);
                break;
            case 2:
                editor.putInt((theme_index < 2) ? "lt_hyperlink_color" : "dt_hyperlink_color", newColor);
                break;
            case 3:
                editor.putInt((theme_index < 2) ? "lt_generic_color" : "dt_generic_color", newColor);
                break;
            case 4:
                editor.putInt("bookmarked_color", newColor);
                break;
        }
        editor.apply();
        v.findViewById(IdRes.color_sample).setBackgroundColor(newColor);
    }

    /**
     * Writes the theme name and that theme's default colors into its group's keys; for example,
     * index 0 writes the "lt_" keys from themeColors[0]. Saved colors of the other group are left
     * untouched.
     */
    private void saveThemePreset(int theme_index) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("theme", ColorThemes.themeNames[theme_index]);
        editor.putInt((theme_index < 2) ? "lt_text_color" : "dt_text_color", ColorThemes.themeColors[theme_index][1]);
        editor.putInt((theme_index < 2) ? "lt_hyperlink_color" : "dt_hyperlink_color", ColorThemes.themeColors[theme_index][2]);
        editor.putInt((theme_index < 2) ? "lt_generic_color" : "dt_generic_color", ColorThemes.themeColors[theme_index][3]);
        editor.putInt("bookmarked_color", Color.YELLOW);
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.select_colors);
        // The preferences field must be set here, before any listener that uses it can fire.
        preferences = PreferenceManager.getDefaultSharedPreferences(SelectColors.this);
        int theme_index = getThemeIndex(preferences, getResources());
        String[] themes = getResources().getStringArray(ArrayRes.themes);
        Button themeButton = findViewById(IdRes.theme_button);
        // The tag carries the theme index to showThemeDialog and resetColors.
        themeButton.setTag(Integer.valueOf(theme_index));
        SwitchCompat switchCompat = findViewById(IdRes.theme_auto);
        // Below API 26 auto switching isn't offered, so the switch is hidden, matching
        // applyNightMode and getThemeIndex, which ignore "theme_auto" there.
        if (Build.VERSION.SDK_INT < 26) {
            switchCompat.setVisibility(View.GONE);
        } else {
            switchCompat.setChecked(preferences.getBoolean("theme_auto", true));
            switchCompat.setOnCheckedChangeListener((CompoundButton compoundButton, boolean value) ->
                    onAutoThemeChanged(compoundButton, value));
        }
        // The button is clickable only when a manual theme is in effect; under auto it shows the
        // follow-system label and is disabled.
        if ((Build.VERSION.SDK_INT < 26) || !preferences.getBoolean("theme_auto", true)) {
            themeButton.setText(themes[theme_index]);
            themeButton.setEnabled(true);
            themeButton.setOnClickListener((View view) -> showThemeDialog(themeButton, themes, view));
        } else {
            themeButton.setText(StringRes.follow_system);
            themeButton.setEnabled(false);
        }
        // The add order fixes positions 0–3, which onItemClick maps to preset_idx 1–4. The fields
        // keep references so other handlers can update each row.
        ArrayList<ColorEntry> objects = new ArrayList<ColorEntry>();
        int[] colors = loadColors(preferences, getResources());
        objects.add(textColorEntry = new ColorEntry(getString(StringRes.text_color), colors[1]));
        objects.add(hyperlinkColorEntry = new ColorEntry(getString(StringRes.hyperlinks), colors[2]));
        objects.add(genericColorEntry = new ColorEntry(getString(StringRes.generic_color), colors[3]));
        objects.add(bookmarkColorEntry = new ColorEntry(getString(StringRes.bookmarked_color), preferences.getInt("bookmarked_color", Color.YELLOW)));
        adapter = new ColorAdapter(SelectColors.this, LayoutRes.color_item, objects);
        ListView listView = findViewById(IdRes.colors_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(SelectColors.this);
        Button resetButton = findViewById(IdRes.reset_button);
        resetButton.setOnClickListener((View view) -> resetColors(themeButton, view));
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Positions outside the four rows are ignored.
        if ((position < 0) || (position >= 4)) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
        if (preferences == null) {
            return;
        }
        // Recomputed on each click so the picker reads the color group in effect right now.
        int theme_index = getThemeIndex(preferences, getResources());
        int current_color = 0, title_string_id = 0, preset_idx;
        preset_idx = position + 1;
        switch (preset_idx) {
            case 1:
                current_color = preferences.getInt((theme_index < 2) ? "lt_text_color" : "dt_text_color", ColorThemes.themeColors[theme_index][preset_idx]);
                title_string_id = StringRes.text_color;
                break;
            case 2:
                current_color = preferences.getInt((theme_index < 2) ? "lt_hyperlink_color" : "dt_hyperlink_color", ColorThemes.themeColors[theme_index][preset_idx]);
                title_string_id = StringRes.hyperlinks;
                break;
            case 3:
                current_color = preferences.getInt((theme_index < 2) ? "lt_generic_color" : "dt_generic_color", ColorThemes.themeColors[theme_index][preset_idx]);
                title_string_id = StringRes.generic_color;
                break;
            case 4:
                current_color = preferences.getInt("bookmarked_color", Color.YELLOW);
                title_string_id = StringRes.bookmarked_color;
                break;
            default:
                Log.e("SelectColors", "incorrect preset_idx:" + preset_idx);
                return;
        }
        // Builds the picker swatches from the shared palette. Generic and bookmark rows get the
        // palette only made opaque. Text and hyperlink rows first have light entries (luminance
        // 128 or more) darkened, then are lightened on a dark background or only made opaque on a
        // light one, so the offered colors stand out against the theme background.
        int[] palette = new int[ColorThemes.palette.length];
        if (preset_idx == 3) { // generic
            for (int i = 0; i < ColorThemes.palette.length; ++i) {
                // ORing 0xFF << 24 sets alpha to 255 and keeps the RGB bits, e.g. 0x336699 becomes
                // 0xFF336699.
                palette[i] = ColorThemes.palette[i] | 0xFF << 24; // set opaque
            }
        } else if (preset_idx == 4) { // bookmark color - don't modify
            for (int i = 0; i < ColorThemes.palette.length; ++i) {
                palette[i] = ColorThemes.palette[i] | 0xFF << 24; // set opaque
            }
        } else {
            // The background of the active theme is the reference for the brightness adjustment
            // below.
            int color_bg = ColorThemes.themeColors[theme_index][0];
            for (int i = 0; i < ColorThemes.palette.length; ++i) {
                int newColor = ColorThemes.palette[i];
                if (ColorThemes.getLuminance(newColor) >= 128) {
                    newColor = ColorThemes.darken(newColor);
                }
                // change brightness to background
                if (ColorThemes.isDark(color_bg)) { // make lighter
                    newColor = ColorThemes.lighten(newColor);
                } else { // don't modify, only set opaque
                    newColor = newColor | 0xFF << 24; // set opaque
                }
                palette[i] = newColor;
            }
        }
        // The callback captures preset_idx, theme_index and the tapped row as they were at click
        // time. The row's entry takes the new color too, so a redrawn list keeps it.
        ColorPickerDialog cpd = new ColorPickerDialog(SelectColors.this, current_color, getResources().getString(title_string_id), palette, 1,
                (newColor) -> {
                    ((ColorEntry) parent.getItemAtPosition(position)).setColor(newColor);
                    saveColor(preferences, preset_idx, theme_index, v, newColor);
                });
        cpd.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app bar's home/up action closes the activity; any other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
