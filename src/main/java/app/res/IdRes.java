/*
 * Copies view and menu item ids of the generated R class into static fields when this class is
 * first loaded. The fields are not final, so they are not compile-time constants and a switch
 * statement cannot use them as case labels.
 */
package app.res;

import wellefen.dictionary.R;

/** View and menu item ids; values come from the generated R. */
public final class IdRes {
    public static int assignCategory = R.id.assignCategory;
    public static int categories = R.id.categories;
    public static int colorPicker = R.id.colorPicker;
    public static int deleteAll = R.id.deleteAll;
    public static int emptyView = R.id.emptyView;
    public static int export = R.id.export;
    public static int help = R.id.help;
    public static int importItem = R.id.importItem;
    public static int info = R.id.info;
    public static int listFragment = R.id.listFragment;
    public static int moreMenu = R.id.moreMenu;
    public static int newCategory = R.id.newCategory;
    public static int share = R.id.share;
    public static int toolbar = R.id.toolbar;
}
