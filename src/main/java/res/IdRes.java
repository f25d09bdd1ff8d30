/*
 * Exposes ids from R.id as public static int fields, each copied once when the class is
 * initialized. Every field has the same name as the R.id entry it reads.
 */
package res;

import wellefen.dictionary.R;

/** View and menu item ids; values come from the generated R. */
public final class IdRes {
    /**
     * These fields are not final, so they are not compile-time constants and can't serve as case
     * labels in a switch statement.
     */
    public static int action_add = R.id.action_add;
    public static int action_backup = R.id.action_backup;
    public static int action_bookmarks = R.id.action_bookmarks;
    public static int action_delete = R.id.action_delete;
    public static int action_exit = R.id.action_exit;
    public static int action_help = R.id.action_help;
    public static int action_history = R.id.action_history;
    public static int action_notes = R.id.action_notes;
    public static int action_random = R.id.action_random;
    public static int action_restore = R.id.action_restore;
    public static int action_search = R.id.action_search;
    public static int action_settings = R.id.action_settings;
    public static int bookmarkButton = R.id.bookmarkButton;
    public static int cancelButton = R.id.cancelButton;
    public static int categoryCheckbox = R.id.categoryCheckbox;
    public static int categoryInput = R.id.categoryInput;
    /**
     * Camel-case and snake-case names read separate R.id entries: categoryList and category_list,
     * categoryName and category_name, and okButton and ok_button each read a different id.
     */
    public static int categoryList = R.id.categoryList;
    public static int categoryName = R.id.categoryName;
    public static int category_check = R.id.category_check;
    public static int category_list = R.id.category_list;
    public static int category_name = R.id.category_name;
    public static int category_rename = R.id.category_rename;
    public static int color_label = R.id.color_label;
    public static int color_sample = R.id.color_sample;
    public static int colors_list = R.id.colors_list;
    public static int infoHeading = R.id.infoHeading;
    public static int itemBody = R.id.itemBody;
    public static int itemTitle = R.id.itemTitle;
    public static int languages_spinner = R.id.languages_spinner;
    public static int menu_anchor = R.id.menu_anchor;
    public static int noteButton = R.id.noteButton;
    public static int okButton = R.id.okButton;
    public static int ok_button = R.id.ok_button;
    public static int reset_button = R.id.reset_button;
    /**
     * restore_backup_file and restore_backup_list share their names with StringRes fields, which
     * read R.string instead of R.id.
     */
    public static int restore_backup_file = R.id.restore_backup_file;
    public static int restore_backup_list = R.id.restore_backup_list;
    public static int speakButton = R.id.speakButton;
    public static int speakPageButton = R.id.speakPageButton;
    public static int theme_auto = R.id.theme_auto;
    public static int theme_button = R.id.theme_button;
    public static int toolbar = R.id.toolbar;
    public static int webView = R.id.webView;
    public static int widget_button = R.id.widget_button;
    public static int widget_language = R.id.widget_language;
    public static int wordText = R.id.wordText;
}
