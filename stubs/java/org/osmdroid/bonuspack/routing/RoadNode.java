// Stand-in for osmbonuspack routing (org.osmdroid.bonuspack.routing): served only by JitPack, not by the
// registries here. Only what Worksheet, RouteTask and RouteUpdateTask use.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

/** A point of a road where the driver does something: its maneuver, instruction and the length to the next node (km). */
public class RoadNode {
    public int mManeuverType;
    public String mInstructions;
    public double mLength;
    public GeoPoint mLocation;
}
