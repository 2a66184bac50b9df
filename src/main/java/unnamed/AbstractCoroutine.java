/*
 * Runs a block as a coroutine that is also its own job and continuation. The constructor attaches
 * it to the parent job found in the given context and keeps that context extended with itself.
 * startCoroutine launches the block in a mode chosen by an integer. Results come back through
 * resumeWith, which wraps a failure in CompletedExceptionally and passes it through
 * makeCompletingOnce before completeWith. onCompletionInternal sends a final state to the
 * onException or onSuccess hooks, which do nothing unless a subclass overrides them.
 */
package unnamed;

public abstract class AbstractCoroutine<T> extends CoroutineBase implements Continuation<T>, JobSupport {
    public final Continuation2 coroutineContext;

    public AbstractCoroutine(Continuation2 parentContext, boolean active) {
        super(active);
        // The parent job is looked up under Job.Key.INSTANCE and attached before this coroutine's
        // own context is formed.
        initParentJob(parentContext.get(Job.Key.INSTANCE));
        // The stored context adds this coroutine to the parent's; getCoroutineContext and
        // getContext both return it.
        coroutineContext = parentContext.plus(this);
    }

    @Override
    public final String cancellationMessage() {
        // For example, a subclass named FooCoroutine yields "FooCoroutine was cancelled".
        return getClass().getSimpleName() + " was cancelled";
    }

    @Override
    public final Continuation2 getCoroutineContext() {
        return coroutineContext;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void handleCompletionException(IllegalStartException e) {
        Continuation2 ctx = coroutineContext;
        ConfigHolder.handleException(ctx, e);
    }

    @Override
    public final Continuation2 getContext() {
        return coroutineContext;
    }

    /**
     * Hook for an exceptional final state; the second argument carries
     * CompletedExceptionally.isHandled().
     */
    public void onException(Throwable cause, boolean cancelled) {
    }

    public void onSuccess(T value) {
    }

    @Override
    public final void resumeWith(Object result) {
        // err is null for a success value, which then goes on unchanged.
        Throwable err = ResultUtils.exceptionOrNull(result);
        Object state = makeCompletingOnce(err != null ? new CompletedExceptionally(err, false) : result);
        // WAITING means no final state yet, so completeWith is not called now.
        if (state == LocationSender.WAITING) return;
        completeWith(state);
    }

    public void completeWith(Object state) {
        handleState(state);
    }

    @Override
    public final String nameString() {
        return super.nameString();
    }

    @Override
    public final void onCompletionInternal(Object state) {
        // Any other state is cast to T unchecked, so a wrong type only fails where onSuccess uses
        // it.
        if (state instanceof CompletedExceptionally) {
            CompletedExceptionally c = (CompletedExceptionally) state;
            onException(c.cause, c.isHandled());
        } else {
            onSuccess((T) state);
        }
    }

    /**
     * start is one-based: 1 dispatches through a cancellable resume, 2 does nothing, 3 resumes the
     * created continuation directly, 4 runs the block on the calling thread, 0 throws
     * NullPointerException and any other value throws IllegalStartException.
     */
    public final void startCoroutine(int start, AbstractCoroutine receiver, Function2 block) {
        if (start == 0) throw null;
        switch (start - 1) {
            case 0:
                try {
                    DispatchedResumer.resumeCancellable(Intrinsics.intercepted(Intrinsics.createCoroutine(receiver, this, block)), SentryParsingCallback.INSTANCE, null);
                } catch (Throwable err) {
                    // A failure while creating or dispatching completes this coroutine
                    // exceptionally and is then rethrown to the caller.
                    resumeWith(CapacityHelper.failure(err));
                    throw err;
                }
                break;
            case 1:
                break;
            case 2:
                Intrinsics.intercepted(Intrinsics.createCoroutine(receiver, this, block)).resumeWith(SentryParsingCallback.INSTANCE);
                break;
            case 3:
                Object result;
                try {
                    Continuation2 ctx = coroutineContext;
                    Object shared = ContextSwitcher.update(ctx, null);
                    try {
                        FunctionTypes.checkArity(2, block);
                        result = block.invoke(receiver, this);
                    } finally {
                        // Restoring in finally undoes the context update whether the block returns
                        // or throws.
                        ContextSwitcher.restore(ctx, shared);
                    }
                } catch (Throwable err) {
                    // An exception from the block becomes a failure result instead of propagating.
                    result = CapacityHelper.failure(err);
                }
                // a suspended block resumes this coroutine later by itself
                if (result != CoroutineSignal.COROUTINE_SUSPENDED) resumeWith(result);
                break;
            default:
                throw new IllegalStartException();
        }
    }
}
