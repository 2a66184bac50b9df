/*
 * Consumes single taps on map markers and leaves long presses unhandled, taking no other action.
 */
package telsanix.activity;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public final class ItemGestureListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		return true;
	}

	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return false;
	}

}
