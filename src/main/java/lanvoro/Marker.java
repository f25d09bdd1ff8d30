/*
 * Singleton with a private constructor and no state; INSTANCE is its only instance.
 */
package lanvoro;

public final class Marker {
    public static final Marker INSTANCE = new Marker();

    private Marker() {}

}
