/*
 * Brings the paused order screen back to the front while an offer's countdown is still running.
 */
package unnamed;

import android.content.Intent;

import telsanix.activity.ViewOrderActivity;

/**
 * The offer went to the background while its time runs: it is brought back to the front.
 */
public final class BackgroundCountdownUpdate implements Runnable {
    public final ViewOrderActivity activity;
    public final int remaining;

    public BackgroundCountdownUpdate(ViewOrderActivity activity, int remaining) {
        this.activity = activity;
        this.remaining = remaining;
    }

    @Override
    public void run() {
        // Acts only when the screen is paused and not finishing, so a closing screen is not
        // relaunched.
        if (activity.paused && !activity.isFinishing()) {
            Intent intent = new Intent(activity, ViewOrderActivity.class);
            // REORDER_TO_FRONT moves the existing ViewOrderActivity forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }
}
