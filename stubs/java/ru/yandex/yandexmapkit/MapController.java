// Stand-in for Yandex MapKit 1.x (ru.yandex.yandexmapkit): the SDK shipped as a library project and no
// registry serves it. Only what MapInfoOrderActivity and ViewOrderActivity call.
package ru.yandex.yandexmapkit;

import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/** The map's position, zoom (0..17), layer and overlays. */
public class MapController {
    private final MapView mapView;
    private final OverlayManager overlayManager = new OverlayManager(this);
    GeoPoint center = new GeoPoint(0, 0);
    float zoom = 10;
    MapLayer layer = new MapLayer("map");

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public float getZoomCurrent() {
        return zoom;
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = Math.max(0, Math.min(17, zoom));
        notifyRepaint();
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        center = point;
        notifyRepaint();
    }

    /**
     * Jumps to the point at once, the same as setPositionNoAnimationTo. MapKit's method moves the
     * map there with an animation.
     */
    public void setPositionAnimationTo(GeoPoint point) {
        setPositionNoAnimationTo(point);
    }

    /** Picks the largest zoom that shows the given spans of latitude and longitude (degrees). */
    public void setZoomToSpan(double latSpan, double lonSpan) {
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : 256;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : 256;
        double byLon = Math.log(360.0 * width / (256 * Math.max(lonSpan, 1e-6))) / Math.log(2);
        double byLat = Math.log(180.0 * height / (256 * Math.max(latSpan, 1e-6))) / Math.log(2);
        setZoomCurrent((float) Math.floor(Math.min(byLon, byLat)));
    }

    public MapLayer getMapLayerByLayerRequestName(String requestName) {
        return new MapLayer(requestName);
    }

    public void setCurrentMapLayer(MapLayer layer) {
        this.layer = layer;
        notifyRepaint();
    }

    /** The stand-in draws no traffic-jams button. */
    public void showJamsButton(boolean show) {
    }

    /** The stand-in draws no scale bar. */
    public void showScaleView(boolean show) {
    }

    public void notifyRepaint() {
        mapView.postInvalidate();
    }
}
