/*
 * Stateless singleton whose toString returns the text kotlin.Unit; INSTANCE is its sole instance.
 */
package lanvoro;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {}

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

}
