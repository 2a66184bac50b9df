/*
 * Thread that opens goHomeActivity by posting the start call to the activity's handler.
 */
package unnamed;

import android.content.Intent;

import sidemenu.SidemenuSampleActivity;

import telsanix.activity.goHomeActivity;

/** The "go home" item: opens the screen where the driver draws the area he wants orders towards. */
public final class ClientLinkThread extends Thread {

    public final SidemenuSampleActivity activity;

    public ClientLinkThread(SidemenuSampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This thread only posts. startActivity runs on the thread the handler dispatches to.
        activity.handler.post(() -> activity.startActivity(new Intent(activity, goHomeActivity.class)));
    }
}
