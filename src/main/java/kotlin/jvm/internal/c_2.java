/*
 * Declaration container that returns the Java class it was built from.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KDeclarationContainer;

public interface c_2 extends KDeclarationContainer {

   Class getJClass();
}
