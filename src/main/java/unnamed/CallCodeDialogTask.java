/*
 * Shows a dialog with the given title and message. Its call button opens the phone dialer with the
 * voice server number.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import isqd.telsanix.R;

import telsanix.activity.driverActivity;

/**
 * Tells the driver which number to call to hear the code; the call button opens the dialer with it.
 */
public final class CallCodeDialogTask implements Runnable {
    public final driverActivity activity;
    public final String message;
    public final String title;

    public CallCodeDialogTask(driverActivity activity, String message, String title) {
        this.activity = activity;
        this.message = message;
        this.title = title;
    }

    @Override
    public final void run() {
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.call, (dialog, which) ->
                            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.app.voiceServer))))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } catch (Exception e) {
            // Failures while building or showing the dialog are logged instead of propagating from
            // run.
            activity.app.logException(e);
        }
    }
}
