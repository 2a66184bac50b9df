/*
 * A static check with no instances. Its answer depends only on whether OsmandApplication.instance
 * has been assigned yet.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

/** The start-up check DebugLogStore's profile part runs before it builds its store. */
public final class ThreadGuard {
    /** Read by the profile part; nothing changes it. */
    public static int state;

    /**
     * The private constructor means the class is only used through its static members.
     */
    private ThreadGuard() {
    }

    /** Throws when the application has not started yet. */
    public static void ensureReady() {
        if (OsmandApplication.instance == null) {
            throw new IllegalStateException("the application has not started");
        }
    }
}
