/*
 * Two static helpers: one returns null for any int, the other returns commons-lang's no-op
 * FailableIntFunction.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntFunction;

public final class FailableFunctions<R, E extends Throwable> {

    public static Object nullResult(int i) {
        return null;
    }

    public static <R, E extends Throwable> FailableIntFunction<R, E> nopIntFunction() {
        return FailableIntFunction.NOP;
    }
}
