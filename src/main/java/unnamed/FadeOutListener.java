/*
 * The other half of the blink loop: when a fade-out ends, starts the fade-in on the same square.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import telsanix.activity.SquareActivity;

/**
 * A blinking square: when it has faded out it fades in again.
 */
public final class FadeOutListener implements Animation.AnimationListener {
    public final SquareActivity activity;
    public final LinearLayout square;
    public final Animation fadeIn;

    public FadeOutListener(SquareActivity activity, LinearLayout square, Animation fadeIn) {
        this.activity = activity;
        this.square = square;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // There is no pause check here, so a pause during fade-out still runs one fade-in before
        // FadeInListener stops the loop.
        square.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
