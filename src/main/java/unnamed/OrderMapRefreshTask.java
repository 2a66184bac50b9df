/*
 * The network call and the JSON parsing run on the Timer's thread. The parsed array is stored in
 * activity.orderJson. Only the overlay changes are posted to the activity's handler, so views are
 * touched on that handler's thread alone. The map's overlays 0 and 1 must already be
 * ItemizedIconOverlay<OverlayItem> instances, or the cast in show throws.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import telsanix.activity.MapInfoOrderActivityOSM;
import telsanix.driver.OsmandApplication;

/**
 * Asks the company server for its cars (getBort.php: [{id_bort, coord_x (lon), coord_y (lat), busy}]) and
 * shows them on the drivers map: free cars in the first overlay, cars on an order ("busy" 1) in the second.
 */
public final class OrderMapRefreshTask extends TimerTask {
    public final MapInfoOrderActivityOSM activity;

    public OrderMapRefreshTask(MapInfoOrderActivityOSM activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OsmandApplication app = activity.app;
        try {
            // With no host set, nothing is fetched and the map keeps the markers it has.
            if (app.getServerHost().equals("")) {
                return;
            }
            String response = app.httpGet("http://" + app.getServerHost() + "/driverService2/getBort.php");
            // These three server words mean there are no cars, so an empty array clears both
            // overlays when the post runs.
            if (response.equals("connectionerror") || response.equals("error") || response.equals("norecord")) {
                activity.orderJson = new JSONArray();
            } else {
                activity.orderJson = new JSONArray(response);
            }
        } catch (Exception e) {
            // A failed request or malformed JSON leaves orderJson as it was and skips this round's
            // redraw.
            app.logException(e);
            return;
        }
        // Copied to a final local because the posted Runnable runs later, and by then the next
        // tick may have replaced orderJson.
        final JSONArray borts = activity.orderJson;
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                Drawable freeMarker = activity.getResources().getDrawable(R.drawable.chauffer_green);
                Drawable busyMarker = activity.getResources().getDrawable(R.drawable.chauffer_red);
                ArrayList<OverlayItem> free = new ArrayList<>();
                ArrayList<OverlayItem> busy = new ArrayList<>();
                for (int i = 0; i < borts.length(); i++) {
                    JSONObject bort = borts.optJSONObject(i);
                    // optDouble turns a missing or unreadable coordinate into 0. A car without
                    // both coordinates, or with either one exactly 0, is left off the map.
                    if (bort == null || bort.optDouble("coord_x", 0) == 0 || bort.optDouble("coord_y", 0) == 0) {
                        continue;
                    }
                    // Only a busy value that getJsonString renders as "1" counts as on order;
                    // every other value gets the free marker.
                    boolean onOrder = OsmandApplication.getJsonString("busy", bort).equals("1");
                    OverlayItem item = new OverlayItem(OsmandApplication.getJsonString("id_bort", bort), "",
                            new GeoPoint(bort.optDouble("coord_y"), bort.optDouble("coord_x")));
                    item.setMarker(onOrder ? busyMarker : freeMarker);
                    (onOrder ? busy : free).add(item);
                }
                // Each overlay's items are replaced as a whole, so cars missing from this answer
                // disappear from the map.
                show(0, free);
                show(1, busy);
                // Without invalidate the new items would not be drawn until something else
                // repaints the map.
                activity.mapView.invalidate();
            }
        });
    }

    /** Replaces the items of the map's item overlay at that index. */
    @SuppressWarnings("unchecked")
    private void show(int index, ArrayList<OverlayItem> items) {
        // The cast is unchecked and trusts that the activity put an ItemizedIconOverlay at this
        // index.
        ItemizedIconOverlay<OverlayItem> overlay = (ItemizedIconOverlay<OverlayItem>) activity.mapView.getOverlays().get(index);
        overlay.removeAllItems();
        overlay.addItems(items);
    }
}
