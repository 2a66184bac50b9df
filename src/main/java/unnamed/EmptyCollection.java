package unnamed;

import java.util.Iterator;

public final class EmptyCollection implements CountLimitedSequence, ElementSequence {
    public static final EmptyCollection INSTANCE = new EmptyCollection();

    @Override
    public final Iterator iterator() {
        return NoElementsIterator.INSTANCE;
    }

    /**
     * Limiting an empty sequence returns the same empty instance for any count.
     */
    @Override
    public final CountLimitedSequence limit(int count) {
        return INSTANCE;
    }
}
