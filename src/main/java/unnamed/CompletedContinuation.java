/*
 * Immutable value that holds a completion result with its cancel handler, onCancellation callback,
 * idempotent-resume token and cancel cause. equals, hashCode and toString each cover all five
 * fields. copy$default builds a new instance from an existing one under a bit mask, and the mask
 * constructor nulls the fields the caller chooses, as Kotlin default-argument calls do.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CancellationException;

public final class CompletedContinuation {
    public final AbstractProcessor cancelHandler;
    public final Throwable cancelCause;
    public final Function1<Throwable, Unit> onCancellation;
    public final Object idempotentResume;
    public final Object result;

    /**
     * A set bit keeps the source's field and a clear bit takes the argument; result,
     * onCancellation and idempotentResume take null when their bit is clear. Example: i = 17 (16 +
     * 1) keeps result and cancelCause, takes handler, and clears onCancellation and
     * idempotentResume.
     */
    public static CompletedContinuation copy$default(CompletedContinuation continuation, AbstractProcessor handler, CancellationException e, int i) {
        Object obj = (i & 1) != 0 ? continuation.result : null;
        AbstractProcessor newHandler = (i & 2) != 0 ? continuation.cancelHandler : handler;
        Function1 pair = (i & 4) != 0 ? continuation.onCancellation : null;
        Object obj2 = (i & 8) != 0 ? continuation.idempotentResume : null;
        Throwable th = (i & 16) != 0 ? continuation.cancelCause : e;
        continuation.getClass();
        return new CompletedContinuation(obj, newHandler, pair, obj2, th);
    }

    @Override
    public final String toString() {
        StringBuilder f = StringUtils.newBuilder("CompletedContinuation(result=");
        f.append(this.result);
        f.append(", cancelHandler=");
        f.append(this.cancelHandler);
        f.append(", onCancellation=");
        f.append(this.onCancellation);
        f.append(", idempotentResume=");
        f.append(this.idempotentResume);
        f.append(", cancelCause=");
        f.append(this.cancelCause);
        f.append(')');
        return f.toString();
    }

    public CompletedContinuation(Object obj, AbstractProcessor handler, Function1<? super Throwable, Unit> pair, Object obj2, Throwable th) {
        this.result = obj;
        this.cancelHandler = handler;
        this.onCancellation = (Function1<Throwable, Unit>) pair;
        this.idempotentResume = obj2;
        this.cancelCause = th;
    }

    /**
     * A set bit 2, 4 or 16 in mask replaces handler, pair or e with null, and idempotentResume is
     * always null. Example: mask 4 keeps handler and e but drops pair.
     */
    public CompletedContinuation(Object obj, AbstractProcessor handler, Function1 pair, CancellationException e, int mask) {
        this(obj, (mask & 2) != 0 ? null : handler, (mask & 4) != 0 ? null : pair, null, (mask & 16) != 0 ? null : e);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation continuation = (CompletedContinuation) obj;
        return Intrinsics.areEqual(this.result, continuation.result) && Intrinsics.areEqual(this.cancelHandler, continuation.cancelHandler) && Intrinsics.areEqual(this.onCancellation, continuation.onCancellation) && Intrinsics.areEqual(this.idempotentResume, continuation.idempotentResume) && Intrinsics.areEqual(this.cancelCause, continuation.cancelCause);
    }

    @Override
    public final int hashCode() {
        Object obj = this.result;
        int i = 0;
        // Folds the fields in the order result, cancelHandler, onCancellation, idempotentResume,
        // cancelCause with multiplier 31, counting null as 0. These are the same fields that
        // equals compares, so equal values hash alike.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        AbstractProcessor handler = this.cancelHandler;
        int hashCode2 = (hashCode + (handler == null ? 0 : handler.hashCode())) * 31;
        Function1<Throwable, Unit> pair = this.onCancellation;
        int hashCode3 = (hashCode2 + (pair == null ? 0 : pair.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int hashCode4 = (hashCode3 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        if (th != null) {
            i = th.hashCode();
        }
        return hashCode4 + i;
    }
}
