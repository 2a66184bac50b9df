/*
 * Dialog click listener that dials the number at the tapped item's index, but only when the
 * CALL_PHONE permission is held.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import telsanix.driver.OsmandApplication;

public final class DialNumberListener implements DialogInterface.OnClickListener {
    public final OsmandApplication app;
    public final String[] phones;
    public final Activity activity;

    public DialNumberListener(OsmandApplication app, String[] phones, Activity activity) {
        this.app = app;
        this.phones = phones;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // which is used directly as an array index, so a button code or out-of-range value
            // throws and is only logged.
            String phoneToCall = this.phones[which];
            if (this.app.hasPermission(this.activity, "android.permission.CALL_PHONE")) {
                this.app.orderDialogs.dialPhone(phoneToCall);
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
        // Runs after success or failure, so the dialog always closes.
        dialog.dismiss();
    }
}
