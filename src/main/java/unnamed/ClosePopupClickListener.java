/*
 * On a click, resets the activity's shared media player, then dismisses its popup window; each
 * step runs only when its field is set.
 */
package unnamed;

import android.view.View;

import telsanix.activity.OrdersSquareActivity;

/**
 * Closes the order's audio popup and stops the playback.
 */
public final class ClosePopupClickListener implements View.OnClickListener {
    public final OrdersSquareActivity activity;

    public ClosePopupClickListener(OrdersSquareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The reset has its own try, so a player failure is logged but never keeps the popup open,
        // because the dismiss runs after the catch.
        try {
            if (activity.player != null) {
                activity.player.reset();
            }
        } catch (Exception e) {
            activity.app.logException(e);
        }
        if (activity.popupWindow != null) {
            activity.popupWindow.dismiss();
        }
    }
}
