/*
 * IllegalArgumentException subtype with a message, optionally chained to a MissingFieldsException
 * cause.
 */
package unnamed;

public class InvalidArgumentException extends IllegalArgumentException {
    public InvalidArgumentException(String message) {
        super(message);
    }
    public InvalidArgumentException(String message, MissingFieldsException cause) {
        super(message, cause);
    }
}
