/*
 * Pairs with FadeOutListener to blink a square: each listener starts the other animation when its
 * own ends.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import telsanix.activity.SquareActivity;

/**
 * A blinking square: when it has faded in it fades out again, unless the board is paused.
 */
public final class FadeInListener implements Animation.AnimationListener {
    public final SquareActivity activity;
    public final LinearLayout square;
    public final Animation fadeOut;

    public FadeInListener(SquareActivity activity, LinearLayout square, Animation fadeOut) {
        this.activity = activity;
        this.square = square;
        this.fadeOut = fadeOut;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Pausing stops the loop here and leaves the square in its faded-in state; only a new
        // start from outside resumes it.
        if (!activity.paused) {
            square.startAnimation(fadeOut);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
