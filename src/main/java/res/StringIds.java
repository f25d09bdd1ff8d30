/*
 * Copies three string ids from R.string; err_no_entries_selected reads s_noneselected.
 */
package res;

import wellefen.dictionary.R;

/** Strings; values come from the generated R. */
public final class StringIds {
    public static int err_list_empty = R.string.err_list_empty;
    public static int err_no_entries_selected = R.string.s_noneselected;
    public static int msg_deleted = R.string.msg_deleted;
}
