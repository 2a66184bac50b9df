package unnamed;

import android.content.Context;
import android.content.Intent;

/** Calls that exist only from a given Android version on. */
public final class ContextHelper {

    /** Android 8 (O) and later. */
    public static final class Oreo {
        public static void startForegroundService(Context context, Intent intent) {
            context.startForegroundService(intent);
        }
    }
}
