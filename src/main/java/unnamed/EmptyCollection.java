/*
 * Shared empty sequence: iterating it yields Kotlin's empty iterator, and limiting it to any count
 * returns the same instance.
 */
package unnamed;

import kotlin.sequences.Sequence;
import kotlin.collections.EmptyIterator;
import java.util.Iterator;

public final class EmptyCollection implements CountLimitedSequence, Sequence {
    public static final EmptyCollection INSTANCE = new EmptyCollection();

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public final CountLimitedSequence limit(int count) {
        return INSTANCE;
    }
}
