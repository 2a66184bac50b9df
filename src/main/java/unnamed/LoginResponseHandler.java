/*
 * Every answer first hides the progress bar and calls loadingButton.d(true); then "method_name"
 * picks the handler.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;
import telsanix.stepper.LoginFormActivity;
import telsanix.stepper.StepperActivity;

/**
 * Hands an answer of the login API to the login form by the call it answers (its "method_name"): the
 * driver check, the password check, the company settings, the registration form, or a message.
 */
public final class LoginResponseHandler implements Response.Listener<JSONObject> {
    public final LoginFormActivity activity;

    public LoginResponseHandler(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingButton.d(true);
        String method = OsmandApplication.getJsonString("method_name", response);
        JSONObject body = response.optJSONObject("body");
        // Compared with equals, not startsWith, so "get_driver_pass" doesn't land here.
        if (method.equals("get_driver")) {
            LoginFormActivity.onCheckDriverResponse(activity, response);
        } else if (method.equals("get_driver_pass")) {
            LoginFormActivity.onLoginResponse(activity, response);
        } else if (method.equals("init_service")) {
            // Uses "body" when it is a JSON object, and the whole answer otherwise.
            LoginFormActivity.onFirmSettingsResponse(activity, body != null ? body : response);
        } else if (method.startsWith("get_driver_registration") && response.optJSONArray("body") != null) {
            // The answer is the registration form: its fields and their categories.
            Intent intent = new Intent(activity, StepperActivity.class);
            // The whole answer travels as text to StepperActivity, together with the phone number
            // and the typed password.
            intent.putExtra("response", response.toString());
            intent.putExtra("phone", activity.getPhoneNumber());
            intent.putExtra("pass", activity.passwordField.getText().toString());
            activity.startActivity(intent);
        } else {
            // Any other method, and a registration answer whose body isn't an array, shows "body"
            // as text in a message dialog.
            activity.showMessageDialog(OsmandApplication.getJsonString("body", response));
        }
    }
}
