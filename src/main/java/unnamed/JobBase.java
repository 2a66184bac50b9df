/*
 * Exposes the current job state as a plain Object.
 */
package unnamed;

/** Something with a job state. */
public interface JobBase {
    Object getState();
}
