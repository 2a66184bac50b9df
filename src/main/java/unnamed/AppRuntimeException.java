/*
 * Unchecked exception whose constructors take a message, a cause, or a String.format template with
 * its arguments.
 */
package unnamed;

public class AppRuntimeException
extends RuntimeException {
    public static final long serialVersionUID = 1L;

    public AppRuntimeException() {
    }

    public AppRuntimeException(String string2) {
        super(string2);
    }

    public AppRuntimeException(String string2, Exception exception) {
        super(string2, exception);
    }

    public AppRuntimeException(String string2, Object ... arrobject) {
        super(String.format(string2, arrobject));
    }

    public AppRuntimeException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Returns the message without the class name, so it is null when the no-argument constructor
     * was used.
     */
    @Override
    public String toString() {
        return this.getMessage();
    }
}
