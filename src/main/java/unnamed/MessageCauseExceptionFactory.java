/*
 * A one-argument function that builds a new exception of the constructor's class, with the given
 * exception's message and the given exception as cause. A failure inside the constructor call
 * gives null rather than throwing.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Copies an exception through its (String, Throwable) constructor; null when the constructor fails. */
public final class MessageCauseExceptionFactory extends Lambda implements Function1 {
    public final Constructor constructor;

    public MessageCauseExceptionFactory(Constructor constructor) {
        // 1 is the function's arity.
        super(1);
        this.constructor = constructor;
    }

    @Override
    public Object invoke(Object arg) {
        Throwable e = (Throwable) arg;
        try {
            return constructor.newInstance(e.getMessage(), e);
        } catch (Throwable failure) {
            return null;
        }
    }
}
