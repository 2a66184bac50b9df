/*
 * Iterates a long progression from first to last by step. last must be the exact value reached by
 * adding step repeatedly, because nextLong stops only on equality. hasRemaining starts false when
 * the range is empty in the step's direction.
 */
package unnamed;

import kotlin.collections.LongIterator;
import java.util.NoSuchElementException;

public final class LongRangeIterator extends LongIterator {
    public final long step;
    public final long finalElement;
    public boolean hasRemaining;
    public long nextValue;

    public LongRangeIterator(long first, long last, long step) {
        this.step = step;
        this.finalElement = last;
        boolean z = true;
        if (step > 0) {
            if (first > last) {
                z = false;
            }
        } else if (first < last) {
            z = false;
        }
        this.hasRemaining = z;
        // An empty range sets nextValue to last, so the first nextLong call throws.
        this.nextValue = !z ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return this.hasRemaining;
    }

    @Override
    public final long nextLong() {
        long j = this.nextValue;
        // Example with first 1, last 5, step 2: calls return 1, 3, then 5 (which clears
        // hasRemaining), and a fourth call throws.
        if (j == this.finalElement) {
            if (this.hasRemaining) {
                this.hasRemaining = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.nextValue = this.step + j;
        }
        return j;
    }
}
