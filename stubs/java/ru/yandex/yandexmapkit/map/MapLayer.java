// Stand-in for Yandex MapKit 1.x (ru.yandex.yandexmapkit): the SDK shipped as a library project and no
// registry serves it. Only what MapInfoOrderActivity and ViewOrderActivity call.
package ru.yandex.yandexmapkit.map;

/** A map layer by its request name: "map" (scheme), "sat" (satellite) or "pmap" (people's map). */
public class MapLayer {
    public final String requestName;

    public MapLayer(String requestName) {
        this.requestName = requestName;
    }
}
