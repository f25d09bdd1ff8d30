/*
 * Copies the category_manager and dictionary menu ids from R.menu.
 */
package res;

import wellefen.dictionary.R;

/** Menus; values come from the generated R. */
public final class MenuRes {
    public static int category_manager = R.menu.category_manager;
    public static int dictionary = R.menu.dictionary;
}
