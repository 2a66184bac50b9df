/*
 * Builds a new exception from a given Throwable through a stored constructor, and returns null
 * when the constructor fails.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/** Copies an exception through its (Throwable) constructor; null when the constructor fails. */
public final class CauseExceptionFactory extends Lambda implements Function1 {
    public final Constructor constructor;

    public CauseExceptionFactory(Constructor constructor) {
        // An arity of 1 matches the single argument of Function1.
        super(1);
        this.constructor = constructor;
    }

    @Override
    public Object invoke(Object arg) {
        // An argument that is not a Throwable throws ClassCastException here, outside the try, so
        // it is not turned into null.
        Throwable e = (Throwable) arg;
        try {
            return constructor.newInstance(e);
        } catch (Throwable failure) {
            return null;
        }
    }
}
