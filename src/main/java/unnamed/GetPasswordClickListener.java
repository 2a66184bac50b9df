package unnamed;

import android.view.View;

import telsanix.stepper.LoginFormActivity;

/** The "get a password" link: offers the ways to receive a password. */
public final class GetPasswordClickListener implements View.OnClickListener {
    public final LoginFormActivity activity;

    public GetPasswordClickListener(LoginFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadingDialog.show(activity);
    }
}
