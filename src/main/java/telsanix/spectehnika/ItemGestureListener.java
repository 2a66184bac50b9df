/*
 * Gesture callback for map items: a single tap is reported as handled, so the overlay stops there,
 * while long presses are left unhandled.
 */
package telsanix.spectehnika;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public final class ItemGestureListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem>
{
	@Override
    public boolean onItemLongPress(final int index, final OverlayItem item)
    {
        return false;
    }

	@Override
    public boolean onItemSingleTapUp(final int index, final OverlayItem item)
    {
        return true;
    }
}
