/*
 * Copies two array ids from R.array: menu_titles into actions_descr and menu_commands into
 * actions_values.
 */
package res;

import wellefen.dictionary.R;

/** String arrays; values come from the generated R. */
public final class ArrayIds {
    public static int actions_descr = R.array.menu_titles;
    public static int actions_values = R.array.menu_commands;
}
