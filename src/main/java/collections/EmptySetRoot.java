/*
 * Empty package-private abstract root of the hierarchy under which EmptySetFactory sits.
 */
package collections;

abstract class EmptySetRoot {
}
