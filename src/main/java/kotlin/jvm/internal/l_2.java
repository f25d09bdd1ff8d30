/*
 * Runtime cast checks for function and map types. A target passes only if its arity or type
 * matches; otherwise a ClassCastException with a "X cannot be cast to Y" message is raised. The
 * throwCce overloads form a chain: the object form builds the message, the string form builds the
 * exception, and the exception form cleans its stack trace with this class name and throws it.
 */
package kotlin.jvm.internal;

import java.util.Map;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.markers.KMappedMarker;

@SuppressWarnings("WeakerAccess")
public abstract class l_2 {

   public static Map asMutableMap(Object target) {
      // Anything carrying KMappedMarker is rejected as a MutableMap, even when it also implements
      // Map.
      if (target instanceof KMappedMarker)
         throwCce(target, "kotlin.collections.MutableMap");
      return castToMap(target);
   }

   public static Object beforeCheckcastToFunctionOfArity(Object target, int arity) {
      // Null passes through unchanged, so a later checkcast of null still succeeds.
      if (target == null) return null;
      if (isFunctionOfArity(target, arity)) return target;
      throwCce(target, "kotlin.jvm.functions.Function" + arity);
      return target; // unreachable
   }

   public static Map castToMap(Object target) {
      try {
         return (Map) target;
      } catch (ClassCastException exception) {
         throw throwCce(exception);
      }
   }

   public static int getFunctionArity(Object any) {
      // g_2 is checked first, so its own getArity wins over the fixed 0, 1 and 2 of Function0 to
      // Function2. Every other type yields -1.
      if (any instanceof g_2)
         return ((g_2) any).getArity();
      if (any instanceof Function0)
         return 0;
      if (any instanceof Function1)
         return 1;
      if (any instanceof Function2)
         return 2;
      return -1;
   }

   public static boolean isFunctionOfArity(Object target, int arity) {
      return (target instanceof Function && getFunctionArity(target) == arity);
   }

   private static Throwable sanitizeStackTrace(Throwable throwable) {
      return Intrinsics.sanitizeStackTrace(throwable, l_2.class.getName());
   }

   /**
    * Always throws; the declared return type lets callers write "throw throwCce(...)".
    */
   public static ClassCastException throwCce(ClassCastException exception) {
      throw (ClassCastException) sanitizeStackTrace(exception);
   }

   public static void throwCce(Object target, String to) {
      String from = (target == null) ? "null" : target.getClass().getName();
      throwCce(from + " cannot be cast to " + to);
   }

   public static void throwCce(String message) {
      throw throwCce(new ClassCastException(message));
   }
}
