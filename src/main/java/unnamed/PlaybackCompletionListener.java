/*
 * Resets the popup when the square's order audio finishes: the label goes back to the play text
 * and the left icon becomes the arrows drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

import isqd.telsanix.R;

import telsanix.activity.OrdersSquareActivity;

/**
 * When the order's audio ends, the popup's button offers to play it again.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final OrdersSquareActivity activity;

    public PlaybackCompletionListener(OrdersSquareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With no popupText there is nothing to reset.
        if (activity.popupText != null) {
            activity.popupText.setText(activity.getString(R.string.play_str));
            Drawable drawable = activity.getResources().getDrawable(R.drawable.arrows);
            // The new drawable takes the old left drawable's bounds so it keeps the same size;
            // this needs a left drawable to be set already.
            drawable.setBounds(activity.popupText.getCompoundDrawables()[0].getBounds());
            activity.popupText.setCompoundDrawables(drawable, null, null, null);
        }
    }
}
