/*
 * A handle that detaches its owner from a job when removeFromJob is called.
 */
package unnamed;

/** A handle whose owner can be removed from its job. */
public interface DisposableHandle {
    void removeFromJob();
}
