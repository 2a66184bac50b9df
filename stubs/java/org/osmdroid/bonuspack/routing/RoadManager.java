// Stand-in for osmbonuspack routing (org.osmdroid.bonuspack.routing): served only by JitPack, not by the
// registries here. Only what Worksheet, RouteTask and RouteUpdateTask use.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Polyline;

public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

    /** The road's line as an overlay. */
    public static Polyline buildRoadOverlay(Road road) {
        Polyline line = new Polyline();
        line.setPoints(road.mRouteHigh);
        return line;
    }
}
