/*
 * Static helpers giving a consumer of an object and a double that does nothing, and the library's
 * shared no-op FailableObjDoubleConsumer.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableObjDoubleConsumer;

public final class FailableObjDoubleConsumers<T, E extends Throwable> {
    public static void noOp(Object object, double d) {
    }

    public static <T, E extends Throwable> FailableObjDoubleConsumer<T, E> nopConsumer() {
        return FailableObjDoubleConsumer.NOP;
    }
}
