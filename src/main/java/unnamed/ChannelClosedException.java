/*
 * IllegalStateException whose int kind tells which operation on the closed channel failed.
 */
package unnamed;

/** Thrown when a closed channel is used; kind tells which operation failed. */
public final class ChannelClosedException extends IllegalStateException {
    public final int kind;

    public ChannelClosedException(String message, int kind) {
        super(message);
        this.kind = kind;
    }
}
