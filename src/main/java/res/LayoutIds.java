/*
 * Copies the list_items layout id from R.layout when the class initializes.
 */
package res;

import wellefen.dictionary.R;

/** Layouts; values come from the generated R. */
public final class LayoutIds {
    public static int list_items = R.layout.list_items;
}
