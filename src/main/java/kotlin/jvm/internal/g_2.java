/*
 * Function type that reports its own parameter count through getArity.
 */
package kotlin.jvm.internal;

import kotlin.Function;

public interface g_2 extends Function {

   int getArity();
}
