/*
 * Runnable that closes the activity's progress dialog when one is set. Any exception from closing
 * is reported through ErrorNotifier and does not escape run.
 */
package unnamed;

import android.app.Dialog;

import telsanix.activity.driverActivity;

public final class DialogDismissTask implements Runnable {
    public final driverActivity activity;

    public DialogDismissTask(final driverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Read once into a local, so the null check and dismiss act on the same dialog.
            final Dialog dialog = activity.progressDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (final Exception e) {
            ErrorNotifier.report(e, StringUtils.newBuilder(" "), "toast");
        }
    }
}
