/*
 * Contract of one side of a coroutine channel exchange, with hooks for offering, receiving,
 * closing and cancelling.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

/** One end of a channel exchange: an offer to send or a waiting receive. */
public interface SendEndpoint<E> {
    Symbol tryOffer(Object element);

    Object getOfferResult();

    void completeClose();

    Symbol getReceiveResult();

    void cancelReceive();

    Object getClosedValue();

    void resumeClosed(Closed<?> closed);
}
