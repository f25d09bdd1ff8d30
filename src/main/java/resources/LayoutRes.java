/*
 * Copies layout ids from R into static fields.
 */
package resources;

import wellefen.dictionary.R;

/** Layouts; values come from the generated R. */
public final class LayoutRes {
    public static int about_dialog = R.layout.about_dialog;
    public static int activity_main = R.layout.activity_main;
    public static int conjugation = R.layout.conjugation;
    /**
     * This is a layout; MenuRes.conjugator has the same name but is a menu id.
     */
    public static int conjugator = R.layout.conjugator;
    public static int edit_note = R.layout.edit_note;
    public static int new_note = R.layout.new_note;
    /**
     * This is the layout named preferences; XmlRes.preferences is a different resource,
     * R.xml.settings.
     */
    public static int preferences = R.layout.preferences;
    public static int redirect = R.layout.redirect;
    public static int scroller = R.layout.scroller;
}
