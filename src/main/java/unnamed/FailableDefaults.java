/*
 * Supplies fallback to-long behaviour: the library's NOP function, and zeroLong, which ignores its
 * argument and returns 0.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableToLongFunction;

public final class FailableDefaults<T, E extends Throwable> {

    public static <T, E extends Throwable> FailableToLongFunction<T, E> nopFunction() {
        return FailableToLongFunction.NOP;
    }

    public static long zeroLong(final Object t) {
        return 0L;
    }
}
