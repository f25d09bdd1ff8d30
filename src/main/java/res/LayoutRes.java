/*
 * Copies layout ids from R.layout when the class initializes. Several fields give camel-case names
 * to snake-case layouts: categoryItem reads category_item and dialogAddCategory reads
 * dialog_add_category. The others keep the layout's own name.
 */
package res;

import wellefen.dictionary.R;

/** Layouts; values come from the generated R. */
public final class LayoutRes {
    public static int basic_widget = R.layout.basic_widget;
    public static int categoryItem = R.layout.category_item;
    public static int category_list_item = R.layout.category_list_item;
    public static int category_manager = R.layout.category_manager;
    public static int category_row = R.layout.category_row;
    public static int color_item = R.layout.color_item;
    public static int dialogAddCategory = R.layout.dialog_add_category;
    public static int dialogAssignCategory = R.layout.dialog_assign_category;
    public static int fragmentDetails = R.layout.fragment_details;
    /**
     * listItem reads list_item, a different layout from the list_items that LayoutIds reads.
     */
    public static int listItem = R.layout.list_item;
    public static int select_colors = R.layout.select_colors;
    public static int widget_configuration = R.layout.widget_configuration;
}
