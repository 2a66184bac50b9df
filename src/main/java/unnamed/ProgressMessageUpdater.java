/*
 * Carries a screen and a message so that the progress dialog can be updated later from a posted
 * Runnable.
 */
package unnamed;

import telsanix.activity.driverActivity;

/**
 * Shows the form's progress dialog with a new message (e.g. which photo is being sent).
 */
public final class ProgressMessageUpdater implements Runnable {
    public final driverActivity activity;
    public final String message;

    public ProgressMessageUpdater(driverActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // The activity is passed both as receiver and as first argument; this touches a dialog, so
        // it belongs on the main thread.
        activity.showProgressDialog(activity, message);
    }
}
