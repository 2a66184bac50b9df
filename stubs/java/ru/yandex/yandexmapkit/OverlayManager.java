// Stand-in for Yandex MapKit 1.x (ru.yandex.yandexmapkit): the SDK shipped as a library project and no
// registry serves it. Only what MapInfoOrderActivity and ViewOrderActivity call.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

/** The overlays of one map, drawn in the order they were added; adding one twice keeps it once. */
public class OverlayManager {
    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller;

    OverlayManager(MapController controller) {
        this.controller = controller;
    }

    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.add(overlay);
        }
        controller.notifyRepaint();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }
}
