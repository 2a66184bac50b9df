/*
 * Continuation that keeps its resume result in its own fields instead of passing it on. completion
 * starts as the object itself and result starts as the suspension marker. resumeWith stores the
 * value and sets completion to null. reset rebinds receiver and completion so the same object can
 * be used again.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

public final class ContinuationBuilder<T, R> extends SuspendFunctionBase<T, R> implements Continuation<R> {
    public Function3<? super SuspendFunctionBase<?, ?>, Object, ? super Continuation<Object>, ? extends Object> block;
    public Object receiver;
    public Continuation<Object> completion = (Continuation<Object>) ((Continuation) this);
    /**
     * Until resumeWith runs, result holds the suspension marker rather than a real value.
     */
    public Object result = IntrinsicsKt.getCOROUTINE_SUSPENDED();

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
        this.completion = null;
        this.result = result;
    }

    public ContinuationBuilder(Function3<? super SuspendFunctionBase<?, ?>, Object, ? super Continuation<Object>, ? extends Object> block, Unit receiver) {
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    public final void reset(Unit receiver, Continuation completion) {
        this.completion = completion;
        this.receiver = receiver;
    }
}
