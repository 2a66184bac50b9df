/*
 * Takes the text answer to the company settings request, turns it into JSON and passes it, with
 * the login form, to LoginFormActivity.onFirmSettingsResponse.
 */
package unnamed;

import android.view.View;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;

import isqd.telsanix.R;

import org.json.JSONObject;

import telsanix.stepper.LoginFormActivity;

/** The company settings asked for by company id: stored through the login form. */
public final class FirmsSuccessListener implements Response.Listener<String> {
    public final LoginFormActivity activity;

    public FirmsSuccessListener(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // Hidden before parsing, so the progress bar goes away even when the answer is bad.
        activity.secondProgressBar.setVisibility(View.GONE);
        try {
            LoginFormActivity.onFirmSettingsResponse(activity, new JSONObject(response));
        } catch (Exception e) {
            activity.app.logException(e);
            Snackbar.make(activity.rootLayout, activity.app.getLocalizedString(R.string.server_response_error), Snackbar.LENGTH_LONG).show();
        }
    }
}
