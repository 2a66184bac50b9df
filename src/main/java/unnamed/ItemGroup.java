package unnamed;

public final class ItemGroup {
	public final int count;
	public final ItemModel[] items;

	/**
	 * count is stored as given and never checked against items.length.
	 */
	@Deprecated
	public ItemGroup(int count, ItemModel[] items) {
		this.count = count;
		this.items = items;
	}
}
