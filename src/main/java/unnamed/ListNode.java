/*
 * Adds to the coroutine library's lock-free list node a ConditionalOp, which carries its node and
 * a prepare check run against the affected node.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

/** A node of a lock-free list. */
public class ListNode extends LockFreeLinkedListNode {
    /** A list operation that goes on only while prepare returns null. */
    public abstract static class ConditionalOp {
        public final ListNode node;

        public ConditionalOp(ListNode node) {
            this.node = node;
        }

        public abstract Symbol prepare(Object affected);
    }
}
