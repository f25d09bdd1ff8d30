/*
 * Static entry point that forwards each reflection request to one ReflectionFactory, chosen once
 * when the class loads. The static block tries to load and instantiate
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl. If that class is absent, is not a
 * ReflectionFactory, or cannot be instantiated, the plain base ReflectionFactory is used instead.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KProperty0;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class Reflection {

   private static final ReflectionFactory factory;
   private static final KClass[] EMPTY_K_CLASS_ARRAY;

   public static KFunction function(FunctionReference reference) {
      return factory.function(reference);
   }

   public static KClass getOrCreateKotlinClass(Class jClass) {
      return factory.getOrCreateKotlinClass(jClass);
   }

   public static KDeclarationContainer getOrCreateKotlinPackage(Class jClass) {
      // Packages are always created with an empty module name.
      return factory.getOrCreateKotlinPackage(jClass, "");
   }

   public static KProperty0 property0(PropertyReference0 reference) {
      return factory.property0(reference);
   }

   public static String e(g_2 lambda) {
      return factory.e(lambda);
   }

   public static String f(Lambda lambda) {
      return factory.f(lambda);
   }

   static {
      ReflectionFactory temp = null;
      try {
         Class factoryClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
         temp = (ReflectionFactory) factoryClass.newInstance();
      } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignore) {
      }
      // temp stays null when any of the listed exceptions was caught, and in that case this line
      // picks the fallback factory.
      factory = (temp == null) ? new ReflectionFactory() : temp;
      EMPTY_K_CLASS_ARRAY = new KClass[0];
   }
}
