package unnamed;

public final class RemovedItem {
	public final ItemValue item;

	/**
	 * Renders as "Removed[" followed by the item and a closing bracket.
	 */
	public @Override String toString() {
		return StringHelper.builder("Removed[").append(item).append(']').toString();
	}

	public RemovedItem(ItemValue item) {
		this.item = item;
	}
}
