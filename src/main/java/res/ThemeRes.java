/*
 * Exposes the dialog style id from R as a static field.
 */
package res;

import wellefen.dictionary.R;

/** Styles; values come from the generated R. */
public final class ThemeRes {
    public static int dialogTheme = R.style.DialogTheme;
}
