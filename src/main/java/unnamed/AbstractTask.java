/*
 * Holds a task's source, its priority, its finished flag and its int result, plus the listeners to
 * tell when it ends. Subclasses define how finish records the result.
 */
package unnamed;

import java.util.ArrayList;

/** A task with a priority and a result; listeners hear when it finishes. */
public abstract class AbstractTask {
    public final TaskSource source;
    public final ArrayList<TaskListener> listeners = new ArrayList<>();
    public int priority;
    public boolean finished;
    public int result;

    public AbstractTask(TaskSource source) {
        this.source = source;
    }

    public abstract void finish(int result);
}
