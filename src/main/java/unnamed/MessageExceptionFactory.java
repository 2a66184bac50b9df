/*
 * Builds an exception of the constructor's class from the given one's message alone, then links
 * the given one as cause through initCause.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Copies an exception through its (String) constructor and sets the original as cause; null when the constructor fails. */
public final class MessageExceptionFactory extends Lambda implements Function1 {
    public final Constructor constructor;

    public MessageExceptionFactory(Constructor constructor) {
        super(1);
        this.constructor = constructor;
    }

    @Override
    public Object invoke(Object arg) {
        Throwable e = (Throwable) arg;
        try {
            Throwable copy = (Throwable) constructor.newInstance(e.getMessage());
            // initCause throws if the constructor has already set a cause; that failure also lands
            // in the catch and gives null.
            copy.initCause(e);
            return copy;
        } catch (Throwable failure) {
            return null;
        }
    }
}
