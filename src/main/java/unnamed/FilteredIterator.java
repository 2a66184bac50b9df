/*
 * Lazily yields the elements of the iterable's source for which predicate returns expected. state
 * is -1 when the next match is unknown, 1 when nextItem holds it and 0 when the source is
 * exhausted. hasNext and next call advance only from -1, so repeated hasNext calls consume no
 * further elements.
 */
package unnamed;

import kotlin.jvm.internal.markers.KMappedMarker;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator implements Iterator, KMappedMarker
{
	public final FilteredIterable iterable;
	public final Iterator source;
	public Object nextItem;
	public int state;


	public FilteredIterator(FilteredIterable iterable)
	{
		this.iterable = iterable;
		source = iterable.source.iterator();
		this.state = -1;
	}

	public final void advance()
	{
		while(source.hasNext())
		{
			Object item = source.next();
			if(((Boolean) iterable.predicate.invoke(item)).booleanValue()==iterable.expected)
			{
				nextItem = item;
				state = 1;
				return;
			}
		}
		state = 0;
	}

	public final boolean hasNext()
	{
		if(this.state == -1)
		{
			advance();
		}
		return this.state == 1;
	}

	public final Object next()
	{
		if(state == -1)
		{
			advance();
		}
		if(state == 0)
		{
			throw new NoSuchElementException();
		}
		Object result = this.nextItem;
		// Clearing the item and resetting to -1 makes the next call fetch a new match.
		nextItem = null;
		state = -1;
		return result;
	}

	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}
}
