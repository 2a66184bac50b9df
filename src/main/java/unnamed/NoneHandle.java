package unnamed;

import kotlinx.coroutines.internal.Symbol;

/** Shared marker values of the channel and job code. */
public final class NoneHandle {
    /** The answer of a closed channel to offers and receives. */
    public static final Symbol SYMBOL = new Symbol("CLOSED");
    /** A list operation that must not go on. */
    public static final Symbol FAILED = new Symbol("CONDITION_FALSE");
    /** The state of an active job with no handlers. */
    public static final EmptyState EMPTY = new EmptyState();
}
