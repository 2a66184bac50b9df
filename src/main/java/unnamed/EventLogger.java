/*
 * Sends registration-form analytics events to the application's own event log.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import telsanix.driver.OsmandApplication;

/**
 * Analytics events of the registration form, written to the app's event log.
 */
public final class EventLogger {
    public final OsmandApplication app;
    public final String applicationId;

    public EventLogger(Context context, String applicationId) {
        // The application context must be an OsmandApplication, or the cast throws
        // ClassCastException.
        this.app = (OsmandApplication) context.getApplicationContext();
        this.applicationId = applicationId;
    }

    public final void logEvent(String name, Bundle params) {
        // A null bundle is logged as an empty string; otherwise Bundle's toString text is written.
        app.logEvent(name, params == null ? "" : params.toString());
    }
}
