/*
 * Loading this class builds a WorkManager log tag for WorkProgressUpdater.
 */
package unnamed;

import androidx.work.Logger;

public final class WorkProgressInit {
    static {
        Logger.tagWithPrefix("WorkProgressUpdater");
    }
}
