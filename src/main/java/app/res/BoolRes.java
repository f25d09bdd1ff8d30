/*
 * Exposes the large_screen boolean resource id of the generated R class under the name tablet.
 */
package app.res;

import wellefen.dictionary.R;

/** Booleans; values come from the generated R. */
public final class BoolRes {
    public static int tablet = R.bool.large_screen;
}
