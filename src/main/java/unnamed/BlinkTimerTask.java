/*
 * TimerTask that stops a square's blinking when its timer fires. The view work is posted through
 * the activity's handler, so it runs on that handler's thread rather than on the timer thread.
 */
package unnamed;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.TimerTask;

import telsanix.activity.SquareActivity;

/**
 * Ends a square's blinking: the fade listeners are dropped and the square stays shown.
 */
public final class BlinkTimerTask extends TimerTask {
    public final SquareActivity activity;
    public final Animation fadeIn;
    public final Animation fadeOut;
    public final LinearLayout square;

    public BlinkTimerTask(SquareActivity activity, Animation fadeIn, Animation fadeOut, LinearLayout square) {
        this.activity = activity;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.square = square;
    }

    @Override
    public void run() {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The listeners are removed before clearAnimation, so no listener callback starts
                // another fade as the animation ends.
                fadeIn.setAnimationListener(null);
                fadeOut.setAnimationListener(null);
                square.clearAnimation();
            }
        });
    }
}
