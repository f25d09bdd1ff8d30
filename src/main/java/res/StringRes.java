/*
 * Copies string resource ids from R.string when the class initializes. Most fields share their
 * R.string name; category_failed, default_lang, default_language and none_selected read entries
 * with other names.
 */
package res;

import wellefen.dictionary.R;

/** Strings; values come from the generated R. */
public final class StringRes {
    public static int assignCategory = R.string.assignCategory;
    public static int bookmarked_color = R.string.bookmarked_color;
    public static int categories_deleted = R.string.categories_deleted;
    public static int category_failed = R.string.s_catfailed;
    public static int copied = R.string.copied;
    public static int copyFailed = R.string.copyFailed;
    /**
     * default_lang and default_language both read default_dictionary.
     */
    public static int default_lang = R.string.default_dictionary;
    public static int default_language = R.string.default_dictionary;
    public static int follow_system = R.string.follow_system;
    public static int generic_color = R.string.generic_color;
    public static int hyperlinks = R.string.hyperlinks;
    public static int invalidCategory = R.string.invalidCategory;
    public static int newCategory = R.string.newCategory;
    public static int no_categories = R.string.no_categories;
    /**
     * Reads the same entry as StringIds.err_no_entries_selected.
     */
    public static int none_selected = R.string.s_noneselected;
    public static int note = R.string.note;
    public static int renameCategory = R.string.renameCategory;
    public static int restore_backup_file = R.string.restore_backup_file;
    public static int restore_backup_list = R.string.restore_backup_list;
    public static int text_color = R.string.text_color;
}
