/*
 * Rewrites the decline button label with a countdown number posted from elsewhere.
 */
package unnamed;

import telsanix.activity.ViewOrderActivity;

/**
 * Shows the seconds left to answer the offer on its decline button.
 */
public final class SidemenuCountdownUpdate implements Runnable {
    public final ViewOrderActivity activity;
    public final int remaining;

    public SidemenuCountdownUpdate(ViewOrderActivity activity, int remaining) {
        this.activity = activity;
        this.remaining = remaining;
    }

    @Override
    public void run() {
        // The button may not exist yet or any more; the update is then dropped.
        if (activity.declineButton != null) {
            // With label "Decline" and 7 remaining, this shows "Decline (7)".
            activity.declineButton.setText(activity.declineLabel + " (" + remaining + ")");
        }
    }
}
