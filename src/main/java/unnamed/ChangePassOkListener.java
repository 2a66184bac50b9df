/*
 * OK handler for the change-password dialog. It reads the new password and refuses an empty one.
 * Otherwise it sends the hash to the server, stores the password in the app and closes the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import isqd.telsanix.R;

import telsanix.activity.myPreferencesActivity;
import telsanix.driver.OsmandApplication;

/**
 * OK of the change-password dialog: the new password goes to the server (hashed, as at login),
 * becomes the app's password, and the dialog closes. An empty password is refused.
 */
public final class ChangePassOkListener implements View.OnClickListener {
    public final OsmandApplication app;
    public final Activity activity;
    public final Dialog dialog;

    public ChangePassOkListener(myPreferencesActivity activity) {
        // Takes the app and dialog from the preferences screen. Its changePassDialog must already
        // be built, because it is read now and kept.
        this(activity.app, activity, activity.changePassDialog);
    }

    public ChangePassOkListener(OsmandApplication app, Activity activity, Dialog dialog) {
        this.app = app;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Trimming means a password made only of spaces counts as empty and is refused.
        String pass = ((EditText) dialog.findViewById(R.id.screens_new_password)).getText().toString().trim();
        if (pass.equals("")) {
            app.showAlert(activity, app.getLocalizedString(R.string.error), app.getLocalizedString(R.string.enter_not_empty_value));
            return;
        }
        // The server receives only the hash, while setPassword gets the plain text. The dialog
        // stays open only when the input is empty.
        app.sendCommand("05 change_pass=" + OsmandApplication.hashPassword(pass));
        app.setPassword(pass);
        dialog.dismiss();
    }
}
