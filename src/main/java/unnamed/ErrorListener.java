/*
 * Volley error callback for login calls: stops the progress bar, calls the loading button's b(),
 * logs the error and shows a long snackbar with the localized server error text followed by the
 * error.
 */
package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import isqd.telsanix.R;

import telsanix.stepper.LoginFormActivity;

/** A login API call failed: the button shows the failure and a snackbar says why. */
public final class ErrorListener implements Response.ErrorListener {
    public final LoginFormActivity activity;

    public ErrorListener(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hidden first, so the form is not left spinning whatever the later steps do.
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingButton.b();
        // The log keeps the error text for later, after the snackbar has gone.
        activity.app.writeLog("login API: " + error);
        Snackbar.make(activity.rootLayout, activity.app.getLocalizedString(R.string.server_response_error) + " " + error, Snackbar.LENGTH_LONG).show();
    }
}
