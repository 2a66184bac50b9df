/*
 * Both password links share this listener; each click opens the login form's password dialog,
 * whose buttons then call the form's own handlers.
 */
package unnamed;

import android.view.View;

import telsanix.stepper.LoginFormActivity;

/** The "forgot password" and "get a password" links: offer the ways to receive a password. */
public final class ForgotPasswordClickListener implements View.OnClickListener {
    public final LoginFormActivity activity;

    public ForgotPasswordClickListener(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadingDialog.show(activity);
    }
}
