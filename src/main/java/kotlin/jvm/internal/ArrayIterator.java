/*
 * Walks an Object array from front to back as a read-only Iterator: hasNext compares a cursor with
 * the array length, next returns the element at the cursor and advances it, and remove always
 * throws.
 */
package kotlin.jvm.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

final class ArrayIterator implements Iterator, KMappedMarker {

   private int index = 0;
   private final Object[] array;

   public ArrayIterator(Object[] array) {
      Intrinsics.checkNotNullParameter(array, "array");
      this.array = array;
   }

   @Override public boolean hasNext() {
      return this.index < this.array.length;
   }

   @Override public Object next() {
      try {
         Object[] arr = this.array;
         int i = this.index;
         // The cursor is advanced before the read, so when the read fails the catch steps it back
         // and index again equals the array length.
         this.index = i + 1;
         return arr[i];
      } catch (ArrayIndexOutOfBoundsException exception) {
         this.index--;
         throw new NoSuchElementException(exception.getMessage());
      }
   }

   @Override public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
