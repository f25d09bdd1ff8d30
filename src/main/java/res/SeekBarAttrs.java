/*
 * Copies the SeekBarAttrs styleable from R when the class initializes.
 */
package res;

import wellefen.dictionary.R;

/** The styleable of tools.SeekBarPreference and its indices; values come from the generated R. */
public final class SeekBarAttrs {
    /**
     * attrs holds the attribute ids; each other field is an index into a TypedArray obtained with
     * attrs, not an attribute id.
     */
    public static int[] attrs = R.styleable.SeekBarAttrs;
    public static int defaultValue = R.styleable.SeekBarAttrs_defaultValue;
    public static int format = R.styleable.SeekBarAttrs_format;
    public static int max = R.styleable.SeekBarAttrs_max;
    public static int min = R.styleable.SeekBarAttrs_min;
    public static int step = R.styleable.SeekBarAttrs_step;
    public static int valueType = R.styleable.SeekBarAttrs_valueType;
}
