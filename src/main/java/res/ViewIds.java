/*
 * Static copies of R's row view ids, set when the class first loads.
 */
package res;

import wellefen.dictionary.R;

/** View ids of the list rows; values come from the generated R. */
public final class ViewIds {
    public static int button_info = R.id.button_info;
    public static int checkbox = R.id.checkbox;
    public static int description = R.id.description;
    public static int detail_fragment = R.id.detail_fragment;
    public static int time = R.id.time;
    /**
     * Reads the same R.id.word as IdRes.word, so both fields hold one value.
     */
    public static int word = R.id.word;
}
