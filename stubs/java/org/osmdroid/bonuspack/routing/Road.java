// Stand-in for osmbonuspack routing (org.osmdroid.bonuspack.routing): served only by JitPack, not by the
// registries here. Only what Worksheet, RouteTask and RouteUpdateTask use.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/** A route: its maneuver nodes and the points of its line. */
public class Road {
    public ArrayList<RoadNode> mNodes = new ArrayList<>();
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
