/*
 * Holds the DelegatingLogger that a queued event belongs to.
 */
package unnamed;

/** One queued log event and the logger it came from. */
public final class LogEvent {
    public DelegatingLogger logger;
}
