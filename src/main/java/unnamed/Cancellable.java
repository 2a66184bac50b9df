/*
 * Single-method interface for anything whose work can be cancelled.
 */
package unnamed;

/** Something that can be cancelled. */
public interface Cancellable {
    void cancel();
}
