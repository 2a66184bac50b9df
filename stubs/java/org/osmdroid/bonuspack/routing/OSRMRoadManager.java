// Stand-in for osmbonuspack routing (org.osmdroid.bonuspack.routing): served only by JitPack, not by the
// registries here. Only what Worksheet, RouteTask and RouteUpdateTask use. It asks no routing server: the
// road runs straight from waypoint to waypoint, with each leg's length and the turn between legs.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class OSRMRoadManager extends RoadManager {

    /** The user agent would name the app to a routing server; the stand-in asks none. */
    public OSRMRoadManager(Context context, String userAgent) {
    }

    /** The OSRM profile path (e.g. "routed-car/route/v1/driving/"); the stand-in asks no server, so it has no use for it. */
    public void setMean(String mean) {
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        // Each node's mInstructions holds the bare maneuver key, such as "depart" or "turn-slight
        // left". bonuspack's OSRMRoadManager writes a readable sentence there instead.
        Road road = new Road();
        road.mRouteHigh.addAll(waypoints);
        for (int i = 0; i < waypoints.size(); i++) {
            RoadNode node = new RoadNode();
            node.mLocation = waypoints.get(i);
            if (i == 0) {
                node.mInstructions = "depart";
                node.mManeuverType = 24;
            } else if (i == waypoints.size() - 1) {
                node.mInstructions = "arrive";
                node.mManeuverType = 24;
            } else {
                setTurn(node, waypoints.get(i - 1).bearingTo(node.mLocation), node.mLocation.bearingTo(waypoints.get(i + 1)));
            }
            node.mLength = i + 1 < waypoints.size() ? node.mLocation.distanceToAsDouble(waypoints.get(i + 1)) / 1000 : 0;
            road.mNodes.add(node);
        }
        return road;
    }

    /** The turn from one leg's bearing to the next one's (degrees), with OSRM's maneuver codes. */
    private static void setTurn(RoadNode node, double bearingIn, double bearingOut) {
        double turn = ((bearingOut - bearingIn) % 360 + 540) % 360 - 180;
        String side = turn > 0 ? "right" : "left";
        double angle = Math.abs(turn);
        if (angle < 20) {
            node.mInstructions = "turn-straight";
            node.mManeuverType = 1;
        } else if (angle < 60) {
            node.mInstructions = "turn-slight " + side;
            node.mManeuverType = turn > 0 ? 6 : 3;
        } else if (angle < 120) {
            node.mInstructions = "turn-" + side;
            node.mManeuverType = turn > 0 ? 7 : 4;
        } else if (angle < 170) {
            node.mInstructions = "turn-sharp " + side;
            node.mManeuverType = turn > 0 ? 8 : 5;
        } else {
            node.mInstructions = "turn-uturn";
            node.mManeuverType = 12;
        }
    }
}
