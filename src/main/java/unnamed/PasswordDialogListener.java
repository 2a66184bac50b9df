/*
 * Handles confirmation in a dialog that asks for a code. When the app has settings loaded and the
 * typed text equals a fixed literal, it turns on the app's debug mode and ticks the debug
 * preference to match. Any exception is logged through the app instead of leaving the handler.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import telsanix.activity.myPreferencesActivity;

public final class PasswordDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final myPreferencesActivity activity;

    public PasswordDialogListener(myPreferencesActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // A mismatch or missing settings changes nothing; the dialog simply closes.
            if (this.activity.app.settings != null && this.input.getText().toString().equals("123kvs123")) {
                this.activity.app.debugMode = true;
                this.activity.debugPreference.setChecked(true);
            }
        } catch (Exception e) {
            this.activity.app.logException(e);
        }
    }
}
