/*
 * Public abstract class extending GenericSupport that declares no members of its own.
 */
package collections;

public abstract class GenericBase extends GenericSupport {
}
