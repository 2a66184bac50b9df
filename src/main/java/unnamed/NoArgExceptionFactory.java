/*
 * Builds a fresh exception of the constructor's class with no message, then attaches the given
 * exception as cause. Only the type and the cause chain carry over.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Copies an exception through its no-argument constructor and sets the original as cause; null when the constructor fails. */
public final class NoArgExceptionFactory extends Lambda implements Function1 {
    public final Constructor constructor;

    public NoArgExceptionFactory(Constructor constructor) {
        super(1);
        this.constructor = constructor;
    }

    @Override
    public Object invoke(Object arg) {
        Throwable e = (Throwable) arg;
        try {
            Throwable copy = (Throwable) constructor.newInstance();
            // A failure of the constructor, or of initCause when a cause is already set, ends in
            // the catch and gives null.
            copy.initCause(e);
            return copy;
        } catch (Throwable failure) {
            return null;
        }
    }
}
