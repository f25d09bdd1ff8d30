/*
 * Copies fast-scroll dimension ids from R.dimen; each field holds a resource id, not a size.
 */
package fastscroll;

import wellefen.dictionary.R;

/** Dimensions; values come from the generated R. */
public final class DimenIds {
    public static int fastscroll_bar_width = R.dimen.fastscroll_bar_width;
    public static int fastscroll_margin = R.dimen.fastscroll_margin;
    public static int fastscroll_min = R.dimen.fastscroll_min;
}
