/*
 * Public abstract end of the chain EmptySetRoot, EmptySetFactory, EmptySetSubBase, inheriting
 * emptySet().
 */
package collections;

public abstract class EmptySetImpl extends EmptySetSubBase {
}
