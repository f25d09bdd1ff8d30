/*
 * Copies the app's drawable ids from R into static fields, one per icon, keeping R's names so
 * callers use the same identifier.
 */
package resources;

import wellefen.dictionary.R;

/** Drawables; values come from the generated R. */
public final class DrawableRes {
    /**
     * The fields are not final, so each is read at run time rather than inlined as a constant, and
     * none can serve as a switch case label.
     */
    public static int ic_camera_24dp = R.drawable.ic_camera_24dp;
    public static int ic_create_white_24dp = R.drawable.ic_create_white_24dp;
    public static int ic_error_outline_black_24dp = R.drawable.ic_error_outline_black_24dp;
    public static int ic_history_white_48dp = R.drawable.ic_history_white_48dp;
    public static int ic_home_white_48dp = R.drawable.ic_home_white_48dp;
    public static int ic_menu_light = R.drawable.ic_menu_light;
    public static int ic_mic_white_24dp = R.drawable.ic_mic_white_24dp;
    public static int ic_note_white_48dp = R.drawable.ic_note_white_48dp;
    public static int ic_notification = R.drawable.ic_notification;
    public static int ic_search_white_24dp = R.drawable.ic_search_white_24dp;
    public static int ic_share_white_24dp = R.drawable.ic_share_white_24dp;
    public static int ic_shuffle_white_24dp = R.drawable.ic_shuffle_white_24dp;
    public static int ic_star_white_36dp = R.drawable.ic_star_white_36dp;
    public static int ic_stop_24dp = R.drawable.ic_stop_24dp;
    public static int ic_volume_24dp = R.drawable.ic_volume_24dp;
}
