/*
 * Returns Kotlin's shared EmptySet singleton as a raw java.util.Set through a static method.
 */
package collections;

import java.util.Set;

import kotlin.collections.EmptySet;

abstract class EmptySetFactory extends EmptySetRoot {
    public static Set emptySet() {
        return EmptySet.INSTANCE;
    }

}
