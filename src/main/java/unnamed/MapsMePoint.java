/*
 * Coordinates are fixed at construction; name and id stay null until set.
 */
package unnamed;

/** A point handed to MAPS.ME: coordinates with an optional name and id. */
public final class MapsMePoint {

    public final double lat;
    public final double lon;
    public String name;
    public String id;

    public MapsMePoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }
}
