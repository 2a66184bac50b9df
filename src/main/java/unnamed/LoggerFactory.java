/*
 * getLogger delegates to slf4j's own factory and then marks initialization as done, so readers of
 * initializationState see 3 after the first logger is handed out.
 */
package unnamed;

import org.slf4j.Logger;

/**
 * slf4j's logger factory as LoggerAdapter reads it (slf4j keeps its initialization state and its
 * name-mismatch switch package-private).
 */
public final class LoggerFactory {
    /** slf4j's initialization state: 0 before the first logger is handed out, 3 (done) after. */
    public static volatile int initializationState;
    /** Whether a logger's name is compared with the class asking for it (-Dslf4j.detectLoggerNameMismatch=true). */
    public static final boolean detectLoggerNameMismatch = Boolean.getBoolean("slf4j.detectLoggerNameMismatch");

    public static Logger getLogger(String name) {
        Logger logger = org.slf4j.LoggerFactory.getLogger(name);
        // Set only after the call returns, so a failing lookup leaves the state unchanged.
        initializationState = 3;
        return logger;
    }
}
