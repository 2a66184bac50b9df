/*
 * Rebuilds the car markers on the order map from the JSON array in activity.orderPoints, then asks
 * the activity to redraw its overlays.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import isqd.telsanix.R;

import org.json.JSONObject;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import telsanix.activity.MapInfoOrderActivity;
import telsanix.driver.OsmandApplication;

/**
 * Puts the cars of the last getBort.php answer ([{id_bort, coord_x (lon), coord_y (lat), busy}]) on the old
 * Yandex order map: free cars green, cars on an order ("busy" 1) red.
 */
public final class BortDataRunnable implements Runnable {
    public final MapInfoOrderActivity activity;

    public BortDataRunnable(MapInfoOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The two drawables are loaded once and shared by every marker.
        Drawable freeMarker = activity.getResources().getDrawable(R.drawable.chauffer_green);
        Drawable busyMarker = activity.getResources().getDrawable(R.drawable.chauffer_red);
        // Clearing first means a car missing from the new answer disappears instead of lingering.
        activity.overlayItems.clear();
        for (int i = 0; i < activity.orderPoints.length(); i++) {
            JSONObject bort = activity.orderPoints.optJSONObject(i);
            // Entries that are not objects, or that have a missing or zero coordinate, are
            // skipped, so a car without a position is never drawn at 0,0.
            if (bort == null || bort.optDouble("coord_x", 0) == 0 || bort.optDouble("coord_y", 0) == 0) {
                continue;
            }
            boolean onOrder = OsmandApplication.getJsonString("busy", bort).equals("1");
            // GeoPoint takes latitude first, so coord_y comes before coord_x. A "busy" of "1"
            // picks the red marker; any other value picks green.
            activity.overlayItems.add(new OverlayItem(new GeoPoint(bort.optDouble("coord_y"), bort.optDouble("coord_x")),
                    onOrder ? busyMarker : freeMarker));
        }
        activity.refreshOverlays();
    }
}
