/*
 * Kotlin zero-argument function type whose invoke returns R.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public abstract interface Provider2<R> extends Function0<R>
{
 	public abstract R invoke();
}
