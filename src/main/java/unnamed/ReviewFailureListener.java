/*
 * Failure listener of the review request; it only logs the exception through the app.
 */
package unnamed;

import com.google.android.gms.tasks.OnFailureListener;

import sidemenu.SidemenuSampleActivity;

/**
 * A review flow Google Play refused: written to the log.
 */
public final class ReviewFailureListener implements OnFailureListener {
    public final SidemenuSampleActivity activity;

    public ReviewFailureListener(SidemenuSampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        // No retry is made.
        activity.osmandApp.logException(e);
    }
}
