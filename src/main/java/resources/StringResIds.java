/*
 * Holds one int value in a public static, non-final field.
 */
package resources;

public abstract class StringResIds {
    public static int appNameRes = 2131887257;

}
