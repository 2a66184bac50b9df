package unnamed;

import android.app.ActivityManager;

import java.util.List;

public final class ActivityManagerHelper {
    /**
     * The platform method exists from API level 30. Records come back newest first.
     */
    public static List getHistoricalExitReasons(ActivityManager activityManager) {
        // Own package, all processes, no limit on the number of records
        List reasons = activityManager.getHistoricalProcessExitReasons(null, 0, 0);
        return reasons;
    }
}
