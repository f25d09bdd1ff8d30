/*
 * Single-method interface through which callers obtain an Object via getValue().
 */
package lanvoro;

public interface ValueProvider {
    public Object getValue();
}
