/*
 * Wraps an osmdroid OverlayManager's indexed List operations so callers can pass overlays typed as
 * Object; each cast throws ClassCastException for a non-Overlay, and set and remove return the
 * replaced or removed overlay.
 */
package unnamed;

import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

public final class OverlayManagerUtils {
    public static Object setOverlay(OverlayManager overlayManager, int n, Object overlay) {
        return overlayManager.set(n, (Overlay)overlay);
    }

    public static Object removeOverlay(OverlayManager overlayManager, int n) {
        return overlayManager.remove(n);
    }

    public static void addOverlay(OverlayManager overlayManager, int n, Object overlay) {
        overlayManager.add(n, (Overlay)overlay);
    }

    public static Object getOverlay(OverlayManager overlayManager, int n) {
        return overlayManager.get(n);
    }
}
