/*
 * Holds the id of the paths XML resource, copied from the generated R class at load.
 */
package app.res;

import wellefen.dictionary.R;

/** XML files; values come from the generated R. */
public final class XmlRes {
    public static int file_paths = R.xml.paths;
}
