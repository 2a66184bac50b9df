/*
 * Implements a claim-then-resume protocol. tryResume stores the value in state under the object's
 * lock. completeResume later hands that stored value to the subclass's resume. The delegate
 * continuation and its context are fixed at construction.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A continuation that resumes its delegate in the given context and keeps its completion state. */
public abstract class AbstractContinuation<T> implements CancellableContinuation<T> {
    public final InterceptedContinuation continuation;
    public final CoroutineContext context;
    public volatile Object state;

    public AbstractContinuation(InterceptedContinuation delegate, CoroutineContext context) {
        this.continuation = delegate;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    public Object getState() {
        return state;
    }

    public abstract void resume(Object value);

    @Override
    public synchronized Object tryResume(T value) {
        // Only the first claim wins. A later call gets null and leaves state as it was.
        if (state != null) {
            return null;
        }
        state = value;
        return LocationSender.RESUME_TOKEN;
    }

    @Override
    public void completeResume() {
        // Passes whatever tryResume stored. If it is called before any claim, it passes null.
        resume(state);
    }
}
