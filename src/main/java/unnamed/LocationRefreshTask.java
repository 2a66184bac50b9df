/*
 * Runs on the Timer's thread: it reloads the car list through the activity, then posts to the
 * activity's handler to rebuild overlay 1 with one car marker per entry and redraw the map.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.MapMyLocationChangeActivityOSM;

/**
 * Loads the company's cars (getBortJSON.php: [{id_bort, coord_x (lon), coord_y (lat)}]) and shows them in
 * the point screen's item overlay (index 1), titled with their board numbers.
 */
public final class LocationRefreshTask extends TimerTask {
    public final MapMyLocationChangeActivityOSM activity;

    public LocationRefreshTask(MapMyLocationChangeActivityOSM activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // loadBortList runs here, off the main thread. A null bortList afterwards skips this round
        // and leaves the old markers in place.
        activity.loadBortList();
        if (activity.bortList == null) {
            return;
        }
        activity.handler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // One drawable serves as the marker for every car.
                Drawable marker = activity.getResources().getDrawable(R.drawable.car);
                ArrayList<OverlayItem> cars = new ArrayList<>();
                for (int i = 0; i < activity.bortList.length(); i++) {
                    JSONObject bort = activity.bortList.optJSONObject(i);
                    // Entries that aren't objects, or whose coordinates are missing or zero, are
                    // skipped.
                    if (bort == null || bort.optDouble("coord_x", 0) == 0 || bort.optDouble("coord_y", 0) == 0) {
                        continue;
                    }
                    // The board number becomes the item title. coord_y is the latitude and coord_x
                    // the longitude, so {coord_x: 37.6, coord_y: 55.7} sits at latitude 55.7,
                    // longitude 37.6.
                    OverlayItem item = new OverlayItem(OsmandApplication.getJsonString("id_bort", bort), "",
                            new GeoPoint(bort.optDouble("coord_y"), bort.optDouble("coord_x")));
                    item.setMarker(marker);
                    cars.add(item);
                }
                // Takes the overlay at index 1 as the car overlay. All its items are replaced, so
                // cars missing from the new list disappear.
                ItemizedIconOverlay<OverlayItem> overlay = (ItemizedIconOverlay<OverlayItem>) activity.mapView.getOverlays().get(1);
                overlay.removeAllItems();
                overlay.addItems(cars);
                activity.mapView.invalidate();
            }
        });
    }
}
