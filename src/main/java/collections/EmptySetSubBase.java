/*
 * Package-private abstract link between EmptySetFactory and EmptySetImpl, adding no members.
 */
package collections;

abstract class EmptySetSubBase extends EmptySetFactory {
}
