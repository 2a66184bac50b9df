/*
 * Runnable that passes the app's preorderCount to updatePredzakazCount on the app's mainActivity
 * when one is set. A null activity is skipped, and any exception goes to app.logException instead
 * of escaping run.
 */
package unnamed;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

public final class SidemenuRefreshTask implements Runnable {

    public final OsmandApplication app;

    public SidemenuRefreshTask(OsmandApplication osmandApplication) {
        this.app = osmandApplication;
    }

    @Override
    public final void run() {
        try {
            OsmandApplication application = this.app;
            SidemenuSampleActivity activity = application.mainActivity;
            if (activity != null) {
                activity.updatePredzakazCount(application.preorderCount);
            }
        } catch (Exception e) {
            this.app.logException(e);
        }
    }
}
