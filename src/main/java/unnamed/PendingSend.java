package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/** A send that waits in a channel's queue. */
public abstract class PendingSend extends LockFreeLinkedListNode {
}
