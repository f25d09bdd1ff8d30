/*
 * Copies four string-array ids from R; spinnerLanguages here is an array id, unlike the view id
 * IdRes.spinnerLanguages.
 */
package resources;

import wellefen.dictionary.R;

/** String arrays; values come from the generated R. */
public final class ArrayRes {
    public static int dictionaries = R.array.dictionaries;
    public static int menu_commands = R.array.menu_commands;
    public static int menu_titles = R.array.menu_titles;
    public static int spinnerLanguages = R.array.spinnerLanguages;
}
