package app.dictionary;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only keys in PREF_KEYS are exported or restored. All other stored preferences stay out of
 * backups and are ignored on import.
 */
public abstract class PreferencesBackup {
    /**
     * Shared preference keys whose values are included in backups.
     */
    private static final String[] PREF_KEYS = {
            "theme",
            "theme_auto",
            "lt_text_color",
            "lt_hyperlink_color",
            "lt_generic_color",
            "dt_text_color",
            "dt_hyperlink_color",
            "dt_generic_color",
            "bookmarked_color",
            "fontsize2",
            "mainfab_action",
            "shake_action",
            "tts_play",
            "tts_rate",
            "uppercase",
            "interlinea",
            "dictionary",
            "backup_time",
            "backup_origin",
            "persistent_search",
            "history_size",
            "backup_dialog_ts",
            "history_show_timestamp",
            "note_position",
            "automatic_search_text_clear",
    };
    /** Collection-based version of PREF_KEYS for utility methods. */
    private static final List prefKeyList = Arrays.asList(PREF_KEYS);

    /**
     * Exports the values for each listed shared preference key into a JSON object.
     *
     * @param preferences the shared preferences used to retrieve values for listed keys.
     * @return JSONObject containing key names from PREF_KEYS mapped to their
     *                    corresponding values, or null if no preferences are available.
     */
    public static JSONObject exportPreferences(SharedPreferences preferences) throws JSONException {
        Map<String, ?> map = preferences.getAll();
        // Keys listed but never stored are simply absent from the result.
        if (map != null) {
            JSONObject root = new JSONObject();

            for (Map.Entry<String, ?> entry: map.entrySet()) {
                if (prefKeyList.contains(entry.getKey())) {
                    // Each value keeps the type it was stored with, so import can pick the
                    // matching put method.
                    root.put(entry.getKey(), entry.getValue());
                }
            }

            return root;
        } else {
            return null;
        }
    }

    /**
     * Imports a JSONObject into a SharedPreferences instance.
     *
     * @param root the JSONObject containing preferences by key name.
     * @param preferences the SharedPreferences instance for which preferences should be set.
     */
    public static void importPreferences(JSONObject root, SharedPreferences preferences)
            throws JSONException {
        SharedPreferences.Editor editor = preferences.edit();
        Iterator keys = root.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = root.get(key);

            if (prefKeyList.contains(key)) {
                // The restored type follows the JSON value: Boolean, String, Integer or Long.
                // Anything else, such as a Double, is logged and skipped.
                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (int) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (long) value);
                } else {
                    Log.w("Preferences", "decodeBackup, unexpected pref: " + key);
                }
            }
        }

        // All changes are applied together and written asynchronously. Listed keys missing from
        // root keep their current values.
        editor.apply();
    }
}
