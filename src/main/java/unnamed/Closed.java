/*
 * Closed-channel marker kept as a lock-free list node. It records an optional cause, answers both
 * offer and receive attempts with the shared NoneHandle.SYMBOL, and gives itself back as the offer
 * result and the closed value. Its close, cancel and resume hooks do nothing.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.DebugStringsKt;

public final class Closed<E> extends LockFreeLinkedListNode implements SendEndpoint<E> {
    public final Throwable cause;

    @Override
    public final String toString() {
        return StringUtils.newBuilder("Closed@").append(DebugStringsKt.getHexAddress(this)).append('[').append(this.cause).append(']').toString();
    }

    public Closed(Throwable cause) {
        this.cause = cause;
    }

    /**
     * Every offer gets the same symbol whatever the element is; the element is ignored.
     */
    @Override
    public final Symbol tryOffer(Object element) {
        return NoneHandle.SYMBOL;
    }

    /**
     * Returning the marker itself lets callers see that the channel is closed and reach the cause
     * through it.
     */
    @Override
    public final Object getOfferResult() {
        return this;
    }

    @Override
    public final void completeClose() {
    }

    @Override
    public final Symbol getReceiveResult() {
        return NoneHandle.SYMBOL;
    }

    @Override
    public final void cancelReceive() {
    }


    @Override
    public final Object getClosedValue() {
        return this;
    }


    @Override
    public final void resumeClosed(Closed<?> otherClosed) {
    }

    public final Throwable getCloseException() {
        // A null cause means the channel was closed normally.
        Throwable cause = this.cause;
        // A new exception is built on each call when the cause is null, so two calls give two
        // distinct instances.
        return cause == null ? new ChannelClosedException("Channel was closed", 3) : cause;
    }

}
