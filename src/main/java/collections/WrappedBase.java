/*
 * Public abstract class extending WrappedSupport that declares no members of its own.
 */
package collections;

public abstract class WrappedBase extends WrappedSupport {
}
