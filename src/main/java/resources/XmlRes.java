/*
 * Copies one XML id; preferences reads R.xml.settings, not R.layout.preferences.
 */
package resources;

import wellefen.dictionary.R;

/** XML files; values come from the generated R. */
public final class XmlRes {
    public static int preferences = R.xml.settings;
}
