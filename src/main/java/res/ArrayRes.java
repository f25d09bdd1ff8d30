/*
 * Copies array ids from R.array when the class initializes; dict_values and languages both read
 * the dictionaries array.
 */
package res;

import wellefen.dictionary.R;

/** String arrays; values come from the generated R. */
public final class ArrayRes {
    public static int dict_values = R.array.dictionaries;
    public static int languages = R.array.dictionaries;
    public static int themes = R.array.themes;
}
