/*
 * Supplies the library's no-op long-to-int failable function and a static toZero that ignores its
 * argument and returns 0.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableLongToIntFunction;

public final class FailableLongFunctions<E extends Throwable> {
    public static <E extends Throwable> FailableLongToIntFunction<E> noOp() {
        return FailableLongToIntFunction.NOP;
    }

    public static int toZero(long j) {
        return 0;
    }
}
