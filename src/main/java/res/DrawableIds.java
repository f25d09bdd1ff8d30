/*
 * Copies the two scrollbar thumb drawable ids from R.drawable when the class initializes.
 */
package res;

import wellefen.dictionary.R;

/** Drawables; values come from the generated R. */
public final class DrawableIds {
    public static int scrollbar_thumb = R.drawable.scrollbar_thumb;
    public static int scrollbar_thumb_overlay = R.drawable.scrollbar_thumb_overlay;
}
