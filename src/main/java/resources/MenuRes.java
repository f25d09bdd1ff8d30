/*
 * Copies three menu ids from R; conjugator and edit_note share their names with layouts in
 * LayoutRes.
 */
package resources;

import wellefen.dictionary.R;

/** Menus; values come from the generated R. */
public final class MenuRes {
    public static int action_process_text = R.menu.action_process_text;
    public static int conjugator = R.menu.conjugator;
    public static int edit_note = R.menu.edit_note;
}
