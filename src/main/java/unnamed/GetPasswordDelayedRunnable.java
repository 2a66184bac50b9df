/*
 * Switches the login form to the registration step for an unknown phone: the main button's label
 * becomes the registration text and the cursor moves to the password field.
 */
package unnamed;

import java.util.Locale;

import isqd.telsanix.R;

import telsanix.stepper.LoginFormActivity;

/** No such driver yet: the button now registers the phone with the password. */
public final class GetPasswordDelayedRunnable implements Runnable {
    public final LoginFormActivity activity;

    public GetPasswordDelayedRunnable(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Upper-cased with the device's default locale, like the login label.
        activity.loadingButton.setText(activity.app.getLocalizedString(R.string.registration).toUpperCase(Locale.getDefault()));
        activity.passwordField.requestFocus();
    }
}
