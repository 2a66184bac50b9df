/*
 * Handles taps on the rating screen's buttons and holds the shared submit step. A tap records the
 * button's name and command on the activity, then submit appends the star result, stops the rating
 * and records whether the screen closed; RatingTimerTask calls submit too when the countdown ends.
 */
package unnamed;

import android.view.View;

import telsanix.activity.RatingStarActivity;

/**
 * A button of the rating screen: its command goes out with the stars given, and the screen closes.
 */
public final class RatingButtonListener implements View.OnClickListener {
    public final RatingStarActivity activity;
    public final String name;
    public final String command;

    public RatingButtonListener(RatingStarActivity activity, String name, String command) {
        this.activity = activity;
        this.name = name;
        this.command = command;
    }

    @Override
    public final void onClick(View v) {
        activity.selectedName = name;
        activity.selectedValue = command;
        // Both fields must be set first, since submit reads selectedValue.
        submit(activity);
    }

    /** Sends "02:" + the chosen command + ";" + the stars (stopRating); once sent, closing the screen sends nothing more. */
    public static void submit(RatingStarActivity activity) {
        String stars = activity.buildResult();
        // A command "5" with stars "3" becomes "5;3"; with no stars it stays "5".
        if (!stars.equals("")) {
            activity.selectedValue = activity.selectedValue + ";" + stars;
        }
        activity.stopRating();
        // resultSent is true only when stopRating has left the screen finishing.
        activity.resultSent = activity.isFinishing();
    }
}
