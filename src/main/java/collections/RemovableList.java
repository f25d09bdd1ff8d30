/*
 * Abstract list whose final remove(int) and size() overrides forward to the subclass hooks
 * removeAt and computeSize, so subclasses supply those two instead of overriding the AbstractList
 * methods.
 */
package collections;

import java.util.AbstractList;
import java.util.List;

public abstract class RemovableList extends AbstractList implements List, markers.CollectionMarker {
    protected RemovableList() {}

    public abstract Object removeAt(int index);

    public abstract int computeSize();

    @Override
    public final Object remove(int index) {
        return this.removeAt(index);
    }

    @Override
    public final int size() {
        return this.computeSize();
    }

}
