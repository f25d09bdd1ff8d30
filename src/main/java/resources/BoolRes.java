/*
 * Copies two boolean resource ids from R; is_tablet reads R.bool.large_screen.
 */
package resources;

import wellefen.dictionary.R;

/** Booleans; values come from the generated R. */
public final class BoolRes {
    public static int is_tablet = R.bool.large_screen;
    public static int wide_layout = R.bool.wide_layout;
}
