/*
 * Holds one position fix with its speed and heading. When run, it starts a new thread for
 * RouteUpdateTask, so the route work stays off the calling thread.
 */
package telsanix.activity;

import org.osmdroid.util.GeoPoint;

public final class RouteTask implements Runnable {
    public final Worksheet worksheet;
    public final GeoPoint point;
    public final float speed;
    public final float heading;
    public RouteTask(Worksheet paramWorksheet, GeoPoint paramGeoPoint, float speed, float heading) {
        worksheet = paramWorksheet;
        point = paramGeoPoint;
        this.speed = speed;
        this.heading = heading;
    }
    @Override
    public final void run() {
        try {
            new Thread(new RouteUpdateTask(this)).start();
        } catch (Exception e) {
            worksheet.app.logException(e);
        }
    }
}
