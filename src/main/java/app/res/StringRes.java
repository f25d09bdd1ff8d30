/*
 * Names string resource ids of the generated R class for the code that shows them. A field name
 * can differ from its resource name, and bookmarksTitle and shareSubject hold the same id.
 */
package app.res;

import wellefen.dictionary.R;

/** Strings; values come from the generated R. */
public final class StringRes {
    public static int bookmarksTitle = R.string.bookmarks;
    public static int cancel = R.string.cancelbutton;
    public static int categoryExists = R.string.s_catfailed;
    public static int delete = R.string.s_advance;
    public static int deleteAllPrompt = R.string.deleteAllPrompt;
    public static int noBookmarks = R.string.noBookmarks;
    public static int permissionDenied = R.string.file_access;
    public static int selectItemsFirst = R.string.s_noneselected;
    public static int shareChooser = R.string.share_via;
    public static int shareSubject = R.string.bookmarks;
}
