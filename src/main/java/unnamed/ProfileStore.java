/*
 * Holds one private SharedPreferences file named profile_store, opened through the application
 * instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import telsanix.driver.OsmandApplication;

/** The preferences file in which DebugLogStore's profile part caches the current profile. */
public final class ProfileStore {
    /**
     * Opened when the object is built, so OsmandApplication.instance must already be set by then;
     * MODE_PRIVATE keeps the file to this app.
     */
    public final SharedPreferences preferences =
            OsmandApplication.instance.getSharedPreferences("profile_store", Context.MODE_PRIVATE);
}
