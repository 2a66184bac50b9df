/*
 * Toggles audio playback from a single label in OrdersSquareActivity: the label's current text
 * decides the direction, and each branch swaps the text, swaps the left compound icon and starts
 * or pauses the activity's player.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import isqd.telsanix.R;

import telsanix.activity.OrdersSquareActivity;

public final class PlayPauseClickListener
implements View.OnClickListener {
    public final OrdersSquareActivity activity;

    public PlayPauseClickListener(OrdersSquareActivity ordersSquareActivity) {
        this.activity = ordersSquareActivity;
    }

    @Override
    public final void onClick(View view) {
        // The label showing the play string means playback is stopped, so this click starts it.
        if (this.activity.popupText.getText().toString().equals(this.activity.getString(R.string.play_str))) {
            this.activity.popupText.setText(this.activity.getString(R.string.pause_str));
            Drawable drawable = this.activity.popupText.getCompoundDrawables()[0];
            Drawable drawable2 = this.activity.getResources().getDrawable(R.drawable.bars);
            // setCompoundDrawables draws with each drawable's own bounds, so the new icon copies
            // the old icon's bounds to keep the same size.
            drawable2.setBounds(drawable.getBounds());
            this.activity.popupText.setCompoundDrawables(drawable2, null, null, null);
            try {
                this.activity.player.start();
            } catch (IllegalStateException illegalStateException) {
                this.activity.player.pause();
            }
        } else {
            this.activity.popupText.setText(this.activity.getString(R.string.play_str));
            Drawable drawable = this.activity.popupText.getCompoundDrawables()[0];
            Drawable drawable3 = this.activity.getResources().getDrawable(R.drawable.arrows);
            drawable3.setBounds(drawable.getBounds());
            this.activity.popupText.setCompoundDrawables(drawable3, null, null, null);
            this.activity.player.pause();
        }
    }
}
