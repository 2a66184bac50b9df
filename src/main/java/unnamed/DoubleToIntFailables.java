/*
 * Static helpers: toIntDefault ignores its argument and returns 0, and nop returns the library's
 * shared NOP function.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleToIntFunction;

public final class DoubleToIntFailables<E extends Throwable>
{
	public static int toIntDefault(double paramDouble)
	{
		return 0;
	}

	public static <E extends Throwable> FailableDoubleToIntFunction<E> nop()
	{
		return FailableDoubleToIntFunction.NOP;
	}
}
