package unnamed;

/**
 * Acts as its own completion until it is resumed or reset.
 */
public final class ContinuationBuilder<T, R> extends SuspendFunctionBase<T, R> implements Continuation<R> {
    public BuilderBlock<? super SuspendFunctionBase<?, ?>, Object, ? super Continuation<Object>, ? extends Object> block;
    public Object receiver;
    public Continuation<Object> completion = (Continuation<Object>) ((Continuation) this);
    /**
     * COROUTINE_SUSPENDED marks that no result has arrived yet.
     */
    public Object result = CoroutineIntrinsics.COROUTINE_SUSPENDED;

    @Override
    public final Continuation2 getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
        // Stores the result and clears completion; nothing is dispatched from here.
        this.completion = null;
        this.result = result;
    }

    public ContinuationBuilder(BuilderBlock<? super SuspendFunctionBase<?, ?>, Object, ? super Continuation<Object>, ? extends Object> block, ContextElement receiver) {
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public final void reset(ContextElement receiver, CoroutineHolder completion) {
        this.completion = completion;
        this.receiver = receiver;
    }
}
