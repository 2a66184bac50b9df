/*
 * A task whose priority comes from its source: 2 when the controller is a PeriodicSource, 3 for
 * any other source. It records its result only on the first finish call, and each listener is
 * notified once.
 */
package unnamed;

import java.util.ArrayList;

public class CountingTask extends AbstractTask {

    public int count;

    public CountingTask(final TaskSource controller) {
        super(controller);

        int priority;
        if (controller instanceof PeriodicSource) {
            priority = 2;
        } else {
            priority = 3;
        }
        this.priority = priority;
    }

    @Override
    public final void finish(final int result) {
        if (finished) {
            return;
        }

        finished = true;
        this.result = result;

        for (TaskListener l : (ArrayList<TaskListener>) listeners) {
            l.onFinished(this);
        }
    }
}
