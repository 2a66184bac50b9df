// Stand-in for Yandex MapKit 1.x (ru.yandex.yandexmapkit): the SDK shipped as a library project and no
// registry serves it. Only what MapInfoOrderActivity and ViewOrderActivity call.
package ru.yandex.yandexmapkit.utils;

/** A point on the map in degrees. */
public class GeoPoint {
    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
