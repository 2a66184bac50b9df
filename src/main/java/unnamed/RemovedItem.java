/*
 * Wraps a LockFreeLinkedListNode and prints as Removed[node], using the node's own toString.
 */
package unnamed;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class RemovedItem {
	public final LockFreeLinkedListNode item;

	public @Override String toString() {
		return StringUtils.newBuilder("Removed[").append(item).append(']').toString();
	}

	public RemovedItem(LockFreeLinkedListNode item) {
		this.item = item;
	}
}
