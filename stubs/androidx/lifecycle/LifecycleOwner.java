// Stand-in for androidx.lifecycle.LifecycleOwner (AndroidX is not served here): marker for the activities and fragments whose lifecycle scopes back callbacks and fragment-result listeners.
package androidx.lifecycle;

/**
 * No getLifecycle(), unlike androidx.
 */
public interface LifecycleOwner {
}
