/*
 * Cancel handler for the stay-time dialog: takes back the manual car point just set and closes the
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MapInfoListOrderActivityOSM;

/** Cancel in the stay-time dialog: the manual car point just set is taken back. */
public final class CancelButtonListener implements DialogInterface.OnClickListener {
    public final MapInfoListOrderActivityOSM activity;

    public CancelButtonListener(MapInfoListOrderActivityOSM activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.clearCurrentPoint();
        // cancel, unlike dismiss, also fires any OnCancelListener the dialog has.
        dialog.cancel();
    }
}
