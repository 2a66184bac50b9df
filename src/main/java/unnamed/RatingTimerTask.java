/*
 * Timer job of the rating screen: each run posts one tick to the main thread, which shows the
 * seconds left in the header and submits once time runs out. All counters live on the activity.
 */
package unnamed;

import java.util.TimerTask;

import telsanix.activity.RatingStarActivity;

/**
 * Counts the rating screen down once a second in its header; when the time is up the preselected
 * answer goes out with the stars given.
 */
public final class RatingTimerTask extends TimerTask {
    public final RatingStarActivity activity;

    public RatingTimerTask(RatingStarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The timer thread may not touch views, so the tick work is posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A finished screen ignores ticks still in the queue.
                    if (activity.finished) return;
                    activity.tick++;
                    // seconds 30 and tick 28 give left 2 and the header "text (2)"; max shows 0
                    // instead of a negative count.
                    int left = activity.seconds - activity.tick;
                    activity.headerView.setText(activity.headerText + " (" + Math.max(left, 0) + ")");
                    if (left <= 0) {
                        RatingButtonListener.submit(activity);
                    }
                } catch (Exception e) {
                    activity.app.logException(e);
                }
            }
        });
    }
}
