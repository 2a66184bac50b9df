/*
 * A lock-free list head that acts as its own ListState: getSelf returns this node and isTrue
 * always returns true.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListHead;

public final class SelfNode
extends LockFreeLinkedListHead
implements ListState {
    @Override
    public SelfNode getSelf() {
        return this;
    }

    @Override
    public boolean isTrue() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
