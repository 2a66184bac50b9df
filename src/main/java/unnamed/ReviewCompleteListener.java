/*
 * Completion listener for the in-app review request; on success it starts the review flow over the
 * main screen.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import sidemenu.SidemenuSampleActivity;

/**
 * When Google Play grants a review flow, shows it over the main screen.
 */
public final class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final SidemenuSampleActivity activity;

    public ReviewCompleteListener(SidemenuSampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task<ReviewInfo> task) {
        // A failed task does nothing here, and getResult is read only on success, where it holds
        // the ReviewInfo.
        if (task.isSuccessful()) {
            activity.reviewManager.launchReviewFlow(activity, task.getResult());
        }
    }
}
