/*
 * Holds the layout ids of the phone and tablet bookmark screens and of one bookmark row, copied
 * from the generated R class.
 */
package app.res;

import wellefen.dictionary.R;

/** Layouts; values come from the generated R. */
public final class LayoutRes {
    public static int activity_bookmarks_phone = R.layout.activity_bookmarks_phone;
    public static int activity_bookmarks_tablet = R.layout.activity_bookmarks_tablet;
    public static int bookmark_item = R.layout.bookmark_item;
}
