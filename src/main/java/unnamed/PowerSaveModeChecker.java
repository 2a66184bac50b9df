/*
 * Asks the system PowerManager about power-save mode and the app's battery exemption and folds
 * both into one code.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/** The device's power saving as it affects the app. */
public final class PowerSaveModeChecker {

    /** 0 unknown, 1 the app may run freely, 2 power saving is on and restricts the app. */
    public static int getMode(Context context, String packageName) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No power service gives 0.
        if (manager == null) {
            return 0;
        }
        // Saving off gives 1, saving on with the package exempt gives 1, and saving on without the
        // exemption gives 2.
        return manager.isPowerSaveMode() && !manager.isIgnoringBatteryOptimizations(packageName) ? 2 : 1;
    }
}
