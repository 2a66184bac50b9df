package unnamed;

public abstract interface Provider2<R> extends FunctionMarker<R>
{
 	/**
 	 * A zero-argument function producing an R.
 	 */
 	public abstract R invoke();
}
