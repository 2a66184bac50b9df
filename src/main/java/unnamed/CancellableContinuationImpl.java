/*
 * Hands one result from a resumer to a suspending caller, whichever of the two runs first.
 * _decision moves once from undecided to either suspended (getResult ran first) or resumed
 * (resumeWith ran first), and only compare-and-set changes it. If getResult wins, it returns the
 * suspension marker and the later resumeWith dispatches through the delegate. If resumeWith wins,
 * getResult returns the stored state at once and no dispatch happens.
 */
package unnamed;

import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.CompletionStateKt;
import kotlinx.coroutines.CompletedExceptionally;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.CoroutineContext;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancellableContinuationImpl<T> extends AbstractContinuation<T> {
    /**
     * Gives atomic compare-and-set on the volatile int field without a separate AtomicInteger; the
     * name string must match the declared field exactly.
     */
    public static final AtomicIntegerFieldUpdater decisionUpdater = AtomicIntegerFieldUpdater.newUpdater(CancellableContinuationImpl.class, "_decision");
    // 0 = undecided, 1 = suspended, 2 = resumed; looked up by name by decisionUpdater
    private volatile int _decision = 0;
    // State handed over by resumeWith when it runs before getResult
    private volatile Object _resumedState;

    public CancellableContinuationImpl(InterceptedContinuation delegate, CoroutineContext context) {
        super(delegate, context);
    }

    @Override
    public final void resumeWith(Object result) {
        int resumed;
        // The state is stored before the CAS, so a getResult that sees decision 2 already finds
        // it; storing it after would let getResult read an unset value.
        this._resumedState = CompletionStateKt.toState(result);
        while (true) {
            int decision = this._decision;
            resumed = 0;
            if (decision != 0) {
                // Decision 2 means a resume already happened, so a second resume is rejected.
                if (decision != 1) {
                    throw new IllegalStateException("Already resumed".toString());
                }
                // Decision 1 means getResult already returned the suspension marker, so the result
                // has to be dispatched below.
                break;
            }
            // A failed CAS means getResult changed the decision at the same moment; the loop
            // rereads it and takes the dispatch path.
            if (decisionUpdater.compareAndSet(this, 0, 2)) {
                resumed = 1;
                break;
            }
        }
        // Resumed before suspending: the pending getResult() call returns the value itself
        if (resumed != 0) {
            return;
        }
        // Resumes the intercepted delegate with the converted result, so its dispatcher runs the
        // waiting continuation.
        DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(this.continuation), CompletionStateKt.toState(result));
    }

    public final Object getResult() {
        try {
            Object obj;
            while (true) {
                int decision = this._decision;
                if (decision == 0) {
                    // Winning this CAS commits the caller to suspending; losing it means
                    // resumeWith got there first, and the loop rereads the decision.
                    if (decisionUpdater.compareAndSet(this, 0, 1)) {
                        // A non-null obj acts only as a flag that the caller must suspend.
                        obj = 1;
                        break;
                    }
                } else if (decision != 2) {
                    // Decision 1 means getResult already suspended once for this continuation.
                    throw new IllegalStateException("Already suspended".toString());
                } else {
                    obj = null;
                    break;
                }
            }
            if (obj != null) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
            // Unboxes the state that resumeWith stored; a failed result turns back into its
            // exception by throwing its cause.
            Object state = JobSupportKt.unboxState(this._resumedState);
            if (state instanceof CompletedExceptionally) {
                throw ((CompletedExceptionally) state).cause;
            }
            return state;
        } catch (Throwable thrown) {
            // Every throwable, including the IllegalStateException above, is rethrown unchanged;
            // sneakyThrow never returns, and the throw keyword is there only for the compiler.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void resume(Object value) {
        resumeWith(value);
    }

    // Rethrows a checked throwable without declaring it
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
