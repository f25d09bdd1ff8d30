/*
 * Abstract base that joins java.util.Collection with CollectionMarker and adds no members.
 */
package collections;

import java.util.Collection;

public abstract class CollectionBase implements Collection, markers.CollectionMarker {
}
