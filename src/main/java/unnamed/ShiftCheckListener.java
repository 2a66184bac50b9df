/*
 * Dialog click handler that asks the application to exit. Any exception raised along the way is
 * logged through the application, not thrown. The constructor accepts an activity but does not
 * keep it.
 */
package unnamed;

import android.content.DialogInterface;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public final class ShiftCheckListener implements DialogInterface.OnClickListener {
    public final OsmandApplication application;

    public ShiftCheckListener(OsmandApplication application, SidemenuSampleActivity activity) {
        this.application = application;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (!this.application.isConnected() && this.application.settings != null && this.application.getSetting("smenastate").equals("start_smena")) {
            }
            this.application.exitApp();
        } catch (Exception e) {
            this.application.logException(e);
        }
    }
}
