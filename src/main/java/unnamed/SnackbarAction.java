/*
 * Opens the system screen for the draw-over-apps permission when the snackbar action is tapped.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import sidemenu.SidemenuSampleActivity;
import telsanix.driver.OsmandApplication;

/** The snackbar's "settings" action: opens the draw-over-apps permission of this app (request 1404). */
public final class SnackbarAction implements View.OnClickListener {
    public final OsmandApplication app;
    public final SidemenuSampleActivity activity;

    public SnackbarAction(OsmandApplication app, SidemenuSampleActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The package URI scopes the screen to this app, and request code 1404 lets the
            // activity recognise the result in onActivityResult.
            this.activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.app.getPackageName())), 1404);
        } catch (Exception e) {
            // If the settings screen cannot be started, the error is logged and the tap does
            // nothing more.
            this.app.logException(e);
        }
    }
}
