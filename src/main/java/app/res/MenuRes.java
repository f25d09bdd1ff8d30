/*
 * Holds the id of the bookmarks menu resource, copied from the generated R class at load.
 */
package app.res;

import wellefen.dictionary.R;

/** Menus; values come from the generated R. */
public final class MenuRes {
    public static int bookmarks = R.menu.bookmarks;
}
