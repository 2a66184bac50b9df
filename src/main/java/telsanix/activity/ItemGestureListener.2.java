package telsanix.activity;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Single taps on items are consumed, long presses are passed on.
 */
public final class ItemGestureListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
	@Override
	public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
		return true;
	}

	@Override
	public boolean onItemLongPress(final int index, final OverlayItem item) {
		return false;
	}
}
