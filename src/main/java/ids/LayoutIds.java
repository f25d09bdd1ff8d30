/*
 * Three int values in public static fields that are not final.
 */
package ids;

public abstract class LayoutIds {
    public static int idOne = 2130968626;
    public static int idTwo = 2130969188;
    public static int idThree = 2130969411;
}
