/*
 * Declares one method that returns a Throwable supplied by the implementor.
 */
package unnamed;

public interface ThrowableProvider {
    Throwable getThrowable();
}
