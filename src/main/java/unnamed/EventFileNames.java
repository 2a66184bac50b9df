/*
 * Name tests for crash session files, shaped like FilenameFilter checks; the directory argument is
 * ignored.
 */
package unnamed;

import java.io.File;

/**
 * Which files of a crash session directory hold events (Crashlytics' report persistence keeps its
 * filters private): every "event..." file, or only the normal-priority ones, whose names do not end
 * in "_".
 */
public final class EventFileNames {

    public static boolean isEventFile(File dir, String name) {
        return name.startsWith("event");
    }

    public static boolean isNormalPriorityEventFile(File dir, String name) {
        // For example, "event0001" passes both tests, "event0001_" passes only isEventFile, and
        // "session1" passes neither.
        return name.startsWith("event") && !name.endsWith("_");
    }
}
