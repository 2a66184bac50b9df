/*
 * start asks the platform for GPS updates on the main looper, and stop cancels them. Each fix that
 * reaches onLocationChanged updates the shared fields the screens read, and is passed on to
 * app.locationLogger when one is set. The getters turn those fields into the coordinate strings
 * the rest of the app uses.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import telsanix.driver.OsmandApplication;

/**
 * Follows the GPS through the LocationManager: keeps the last fix in the forms the screens read
 * and hands every fix to the position logger, which sends it to the server.
 */
public final class LocationTracker implements LocationListener {

    public final OsmandApplication app;
    public Location lastLocation;
    /**
     * Wall-clock time at which the fix arrived here, not the fix's own time; it is 0 before the
     * first fix.
     */
    public long lastLocationTime;
    public double latitude;
    public double longitude;
    public String latText = "";
    public String lonText = "";
    /** "xy=(lon,lat);speed", as the order commands carry it. */
    public String lastCoordinates = "";
    /**
     * Guards start so a second call doesn't register the listener twice.
     */
    public boolean started;

    public LocationTracker(OsmandApplication app) {
        this.app = app;
    }

    /** Asks for GPS updates every second; needs the location permission. */
    public void start() {
        if (started) {
            return;
        }
        try {
            // The manager is fetched lazily and kept on app.
            if (app.locationManager == null) {
                app.locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            }
            // Updates every 1000 ms with no minimum distance, delivered on the main looper.
            app.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            app.writeLog("no location permission");
        } catch (Exception e) {
            logError(e);
        }
    }

    public void stop() {
        if (started && app.locationManager != null) {
            app.locationManager.removeUpdates(this);
        }
        // Cleared even when nothing was registered.
        started = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        lastLocationTime = System.currentTimeMillis();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        latText = String.valueOf(OsmandApplication.round(latitude, 6));
        lonText = String.valueOf(OsmandApplication.round(longitude, 6));
        // E.g. lon text 37.6173, lat text 55.7558 and speed text 12.5 give
        // "xy=(37.6173,55.7558);12.5".
        lastCoordinates = "xy=(" + lonText + "," + latText + ");" + OsmandApplication.round(location.getSpeed(), 2);
        if (app.locationLogger != null) {
            app.locationLogger.onLocationChanged(location);
        }
    }

    /** "lon,lat" of the last fix; empty before the first. */
    public String getCoordinates() {
        return lastLocation == null ? "" : lonText + "," + latText;
    }

    /** The last fix's coordinates, empty when it is older than five minutes. */
    public String getFreshCoordinates() {
        // 300000 ms is five minutes. Before any fix, lastLocationTime is 0, so the result is
        // empty.
        return System.currentTimeMillis() - lastLocationTime > 300000L ? "" : lastCoordinates;
    }

    /** The coordinates once the satellites gave a fix; empty before. */
    public String getFixedCoordinates() {
        // Non-empty after any location has reached onLocationChanged, whatever its provider.
        return lastLocation == null ? "" : lastCoordinates;
    }

    public void logError(Exception e) {
        app.logException(e);
    }
}
