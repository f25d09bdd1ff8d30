/*
 * Package holder that pairs a Java class with a module name; equals and hashCode use only the
 * class, so two holders with different module names compare equal.
 */
package kotlin.jvm.internal;

public final class i_2 implements c_2 {

   private final Class jClass;
   private final String moduleName;

   public i_2(Class jClass, String moduleName) {
      Intrinsics.checkNotNullParameter(jClass, "jClass");
      Intrinsics.checkNotNullParameter(moduleName, "moduleName");
      this.jClass = jClass;
      this.moduleName = moduleName;
   }

   @Override public Class getJClass() {
      return jClass;
   }

   @Override public boolean equals(Object o) {
      return o instanceof i_2
            && Intrinsics.areEqual(this.getJClass(), ((i_2) o).getJClass());
   }

   @Override public int hashCode() {
      return this.getJClass().hashCode();
   }

   @Override public String toString() {
      // E.g. a class Foo prints as "class Foo (Kotlin reflection is not available)".
      return this.getJClass().toString() + " (Kotlin reflection is not available)";
   }
}
