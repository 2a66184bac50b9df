/*
 * Holds only the logger's name, fixed at construction.
 */
package unnamed;

/** A named logger whose events DebugLogStore's logger part queues. */
public final class DelegatingLogger {
    public final String name;

    public DelegatingLogger(String name) {
        this.name = name;
    }
}
