/*
 * Volley error callback for fetching company settings: hides the second progress bar, logs the
 * error and shows a long snackbar with the localized server error text plus the error.
 */
package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import isqd.telsanix.R;

import telsanix.stepper.LoginFormActivity;

/** The company settings could not be fetched: a snackbar says so and the company is chosen by hand. */
public final class FirmsErrorListener implements Response.ErrorListener {
    public final LoginFormActivity activity;

    public FirmsErrorListener(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the second progress bar is hidden; the main one is left as it is.
        activity.secondProgressBar.setVisibility(View.GONE);
        activity.app.writeLog("company settings: " + error);
        Snackbar.make(activity.rootLayout, activity.app.getLocalizedString(R.string.server_response_error) + " " + error, Snackbar.LENGTH_LONG).show();
    }
}
