/*
 * Pairs an int count with a FontInfo array, stored as passed without checking they agree.
 */
package unnamed;

import androidx.core.provider.FontsContractCompat.FontInfo;

public final class ItemGroup {
	public final int count;
	public final FontInfo[] items;

	@Deprecated
	public ItemGroup(int count, FontInfo[] items) {
		this.count = count;
		this.items = items;
	}
}
