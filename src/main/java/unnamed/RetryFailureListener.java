/*
 * A Volley error listener for photo uploads that shows the retry snackbar.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import isqd.telsanix.R;

import telsanix.stepper.StepperActivity;

/** A photo could not be sent: a snackbar offers to send it again. */
public final class RetryFailureListener implements Response.ErrorListener {
    public final StepperActivity activity;

    public RetryFailureListener(StepperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // activity.counter is read when the error arrives, so the snackbar refers to the photo the
        // counter points at then; the message ends with the error's own text.
        activity.showRetrySnackbar(activity.counter, activity.app.getLocalizedString(R.string.server_response_error) + " " + error);
    }
}
