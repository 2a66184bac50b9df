/*
 * A single callback that receives the finished task as an untyped Object.
 */
package unnamed;

/** Told when a task has finished. */
public interface TaskListener {
    void onFinished(Object task);
}
