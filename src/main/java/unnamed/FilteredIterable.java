package unnamed;

import java.util.Iterator;

/**
 * Lazy view over source. Items pass when the predicate returns expected, which is always true
 * here.
 */
public final class FilteredIterable<T> implements ItemSequence<T>
{
	public final ItemSequence<T> source;

	public final boolean expected;
	public final BlockFunction<T, Boolean> predicate;

	public FilteredIterable(ItemSequence source, BlockFunction predicate)
	{
		this.source = source;
		this.expected = true;
		this.predicate = predicate;
	}

	@Override
	public Iterator<T> iterator()
	{
		return new FilteredIterator(this);
	}
}
