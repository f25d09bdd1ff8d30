/*
 * Holds three public static view ids, which are not final, so any code can reassign them.
 */
package app.resourceids;

public abstract class ResourceIds
{
	// raw view ids
	public static int idFirst = 2131296465;
	public static int idSecond = 2131296737;
	public static int idThird = 2131296828;
}
