/*
 * Each show builds a new Dialog from login_password_dialog and keeps it. dismiss closes only the
 * last one built, and does nothing when none is open.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;

import isqd.telsanix.R;

/**
 * The ways to receive a password: by SMS, by a call, through Telegram, or cancel. The layout's
 * views call the login form's handlers (android:onClick).
 */
public final class LoadingDialog {
    public Dialog dialog;

    public void show(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.login_password_dialog);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
