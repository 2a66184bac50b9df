/*
 * While enabled, turns each confirmed single tap into a map coordinate, appends it to
 * goHomeActivity.points and asks the activity to redraw the polygon.
 */
package unnamed;

import android.view.MotionEvent;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import telsanix.activity.goHomeActivity;

/**
 * Drawing overlay of the go-home screen: while enabled, every tap on the map adds a corner to the
 * polygon and redraws it.
 */
public final class HomeOverlay extends Overlay {
    public final goHomeActivity activity;

    public HomeOverlay(goHomeActivity context, goHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // A disabled overlay returns false, so the tap passes on to the map and the other
        // overlays.
        if (!isEnabled()) return false;
        IGeoPoint p = mapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
        activity.points.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
        activity.drawPolygon();
        // True marks the tap as consumed.
        return true;
    }
}
