/*
 * A lazy Sequence keeping only source elements for which predicate returns true, as expected is
 * fixed to true; each iterator call starts a fresh FilteredIterator over a new source iterator.
 */
package unnamed;

import kotlin.sequences.Sequence;
import kotlin.jvm.functions.Function1;
import java.util.Iterator;

public final class FilteredIterable<T> implements Sequence<T>
{
	public final Sequence<T> source;

	public final boolean expected;
	public final Function1<T, Boolean> predicate;

	public FilteredIterable(Sequence source, Function1 predicate)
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
