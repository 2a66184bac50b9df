/*
 * A two-method contract: logEvent records one message, and getName identifies the logger.
 */
package unnamed;

/** A logger with a name that records events (DebugLogStore's logger part). */
public interface NamedLogger {
    void logEvent(String message);

    String getName();
}
