// Stand-in for Yandex MapKit 1.x (ru.yandex.yandexmapkit): the SDK shipped as a library project and no
// registry serves it. Only what MapInfoOrderActivity and ViewOrderActivity call. It downloads no tiles:
// it fills the layer's background colour and draws the overlays' items at their points (Web Mercator).
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapView extends View {
    private final MapController controller = new MapController(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getMapController() {
        return controller;
    }

    /** The stand-in draws no zoom buttons of its own. */
    public void showBuiltInScreenButtons(boolean show) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String layer = controller.layer == null ? "map" : controller.layer.requestName;
        canvas.drawColor(layer.equals("sat") ? Color.rgb(60, 70, 60) : Color.rgb(238, 234, 226));
        double scale = 256 * Math.pow(2, controller.zoom);
        GeoPoint center = controller.center;
        for (Overlay overlay : controller.getOverlayManager().getOverlays()) {
            for (OverlayItem item : overlay.getOverlayItems()) {
                Drawable drawable = item.getDrawable();
                if (drawable == null) {
                    continue;
                }
                GeoPoint point = item.getGeoPoint();
                int x = (int) ((point.getLon() - center.getLon()) / 360 * scale) + getWidth() / 2 + item.getOffsetX();
                int y = (int) ((mercator(center.getLat()) - mercator(point.getLat())) * scale) + getHeight() / 2 + item.getOffsetY();
                int w = Math.max(drawable.getIntrinsicWidth(), 1) / 2;
                int h = Math.max(drawable.getIntrinsicHeight(), 1) / 2;
                drawable.setBounds(x - w, y - h, x + w, y + h);
                drawable.draw(canvas);
            }
        }
    }

    /** The Mercator y of a latitude as a share of the world's height. */
    private static double mercator(double lat) {
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2)) / (2 * Math.PI);
    }
}
