/*
 * Copies the launcher icon's mipmap id from R when the class loads.
 */
package resources;

import wellefen.dictionary.R;

/** Launcher icon; values come from the generated R. */
public final class MipmapRes {
    public static int ic_launcher = R.mipmap.ic_launcher;
}
