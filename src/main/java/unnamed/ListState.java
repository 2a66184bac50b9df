/*
 * Exposes its own SelfNode and a truth flag.
 */
package unnamed;

/** A list that stands for a state. */
public interface ListState {
    SelfNode getSelf();

    boolean isTrue();
}
