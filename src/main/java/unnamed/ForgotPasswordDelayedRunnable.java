/*
 * Switches the login form to the password step for a known driver: the main button's label becomes
 * the login text and the cursor moves to the password field.
 */
package unnamed;

import java.util.Locale;

import isqd.telsanix.R;

import telsanix.stepper.LoginFormActivity;

/** The driver exists: the button now logs in with the password. */
public final class ForgotPasswordDelayedRunnable implements Runnable {
    public final LoginFormActivity activity;

    public ForgotPasswordDelayedRunnable(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Upper-cased with the device's default locale.
        activity.loadingButton.setText(activity.app.getLocalizedString(R.string.vhod).toUpperCase(Locale.getDefault()));
        activity.passwordField.requestFocus();
    }
}
