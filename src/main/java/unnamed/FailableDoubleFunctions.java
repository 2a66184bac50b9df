/*
 * Static helpers giving a double-to-object function that ignores its input and returns null, and
 * the library's shared no-op FailableDoubleFunction.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableDoubleFunction;

public final class FailableDoubleFunctions<R, E extends Throwable> {
    public static Object nullValue(double d) {
        return null;
    }

    public static <R, E extends Throwable> FailableDoubleFunction<R, E> nopDoubleFunction() {
        return FailableDoubleFunction.NOP;
    }
}
