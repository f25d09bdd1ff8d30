/*
 * Copies the menu_always boolean resource id from R.bool.
 */
package res;

import wellefen.dictionary.R;

/** Booleans; values come from the generated R. */
public final class BoolRes {
    public static int menu_always = R.bool.menu_always;
}
