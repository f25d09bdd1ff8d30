/*
 * Static helper building a Kotlin Pair from two objects, kept in argument order.
 */
package lanvoro;

import kotlin.Pair;

public abstract class PairsKt {
    public static final Pair to(Object a, Object b) {
        return new Pair(a, b);
    }
}
