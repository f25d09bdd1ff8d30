/*
 * Exposes the allowed-languages string-array id from the generated R class under a readable name.
 */
package app.res;

import wellefen.dictionary.R;

/** String arrays; values come from the generated R. */
public final class ArrayRes {
    public static int allowedLanguages = R.array.dictionaries;
}
