/*
 * Exposes the background colour id of the generated R class as a static, non-final int.
 */
package app.res;

import wellefen.dictionary.R;

/** Colours; values come from the generated R. */
public final class ColorRes {
    public static int background = R.color.background;
}
