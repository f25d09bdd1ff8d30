/*
 * Fallback factory: function and property references are returned as they are, classes and
 * packages are wrapped in small holder objects, and lambda names are taken from the generic
 * interface type.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KProperty0;

/**
 * Implementation specific to libraries not invoking kotlin_reflect.
 */
@SuppressWarnings("unused")
public class ReflectionFactory {

   public KFunction function(FunctionReference reference) {
      return reference;
   }

   public KClass getOrCreateKotlinClass(Class jClass) {
      return new ClassReference(jClass);
   }

   public KDeclarationContainer getOrCreateKotlinPackage(Class jClass, String moduleName) {
      return new i_2(jClass, moduleName);
   }

   public KProperty0 property0(PropertyReference0 reference) {
      return reference;
   }

   public String e(g_2 lambda) {
      // The name comes from the first generic interface of the lambda's class, e.g.
      // "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>", and the 21-character
      // package prefix is stripped to give "Function1<java.lang.String, kotlin.Unit>".
      String name = lambda.getClass().getGenericInterfaces()[0].toString();
      if (name.startsWith("kotlin.jvm.functions."))
         name = name.substring(21);
      return name;
   }

   public String f(Lambda lambda) {
      return this.e(lambda);
   }
}
