/*
 * Declares copy(), returning another Copyable; implementers decide what a copy holds.
 */
package copying;

public interface Copyable {
    public abstract Copyable copy();
}
