/*
 * Runs off the main thread. It sends the given values through app.httpPost, and when the answer is
 * a JSON object with a position, it builds a network Location from it and passes that to the
 * location tracker.
 */
package unnamed;

import android.location.Location;

import java.util.ArrayList;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

/**
 * Without a GPS fix: posts the phone's cell towers (json=buildRequestJson) to the position
 * service; a position in the answer is handed on as a network fix.
 */
public final class HttpPostThread extends Thread {

    public final OsmandApplication app;
    public final ArrayList values;

    public HttpPostThread(OsmandApplication app, ArrayList values) {
        this.app = app;
        this.values = values;
    }

    @Override
    public void run() {
        try {
            String answer = app.httpPost(values);
            // Anything that doesn't start with "{", including a null answer, is dropped without a
            // fix.
            if (answer != null && answer.startsWith("{")) {
                // A missing position, latitude, longitude or precision throws a JSONException,
                // which is only logged.
                JSONObject position = new JSONObject(answer).getJSONObject("position");
                final Location location = new Location("network");
                location.setLatitude(position.getDouble("latitude"));
                location.setLongitude(position.getDouble("longitude"));
                location.setAccuracy((float) position.getDouble("precision"));
                // Stamped with the time of receipt, not with a time from the answer.
                location.setTime(System.currentTimeMillis());
                // Posted through app.runOnMain instead of being called from this worker thread.
                app.runOnMain(() -> app.locationTracker.onLocationChanged(location));
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }
}
