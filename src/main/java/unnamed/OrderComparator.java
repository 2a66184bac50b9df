/*
 * Sorts OrderTable entries by ascending sortKey; Integer.compare cannot overflow the way
 * subtracting keys can.
 */
package unnamed;

import java.util.Comparator;

public final class OrderComparator implements Comparator<OrderTable.OrderEntry>
{
	@Override
	public int compare(OrderTable.OrderEntry prev, OrderTable.OrderEntry next)
	{
		return Integer.compare(prev.sortKey, next.sortKey);
	}
}
