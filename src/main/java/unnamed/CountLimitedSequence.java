/*
 * Extends Kotlin's Sequence with limit, which returns the same kind of sequence, so cuts can be
 * chained.
 */
package unnamed;

import kotlin.sequences.Sequence;

/** A sequence that can be cut to its first count elements. */
public interface CountLimitedSequence extends Sequence {
    CountLimitedSequence limit(int count);
}
