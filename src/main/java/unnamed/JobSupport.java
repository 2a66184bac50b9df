/*
 * Keeps the job state in a volatile field that stateUpdater can compare-and-set; the state starts
 * as NoneHandle.EMPTY.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A job whose state is swapped atomically. */
public abstract class JobSupport implements JobBase {
    /**
     * newUpdater needs the field to be named "state", volatile and of type Object, or class setup
     * fails.
     */
    public static final AtomicReferenceFieldUpdater<JobSupport, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(JobSupport.class, Object.class, "state");
    public volatile Object state = NoneHandle.EMPTY;

    @Override
    public Object getState() {
        return state;
    }
}
