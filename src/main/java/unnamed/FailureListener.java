/*
 * Volley error callback for the stepper form: closes the progress dialog, then shows a message
 * dialog titled "error" with the localized server error text and the error.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import isqd.telsanix.R;

import telsanix.stepper.StepperActivity;

/** The form could not be sent: the progress closes and the error is shown. */
public final class FailureListener implements Response.ErrorListener {
    public final StepperActivity activity;

    public FailureListener(StepperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Dismissing first keeps the progress dialog from covering the message.
        activity.progressDialog.dismiss();
        activity.showMessageDialog("error", activity.app.getLocalizedString(R.string.server_response_error) + " " + error);
    }
}
