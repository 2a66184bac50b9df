/*
 * showDialog builds and shows a non-cancelable alert and keeps it in dialog. The settings button
 * opens the battery saver settings for a result. The continue button writes a log line and, on the
 * main side-menu screen, goes on to showNavigationOptions(-1).
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import isqd.telsanix.R;

import sidemenu.SidemenuSampleActivity;

import telsanix.driver.OsmandApplication;

/**
 * Asks the driver to switch off power saving, which stops the app's work in the background. The
 * settings screen answers as request 3456.
 */
public final class PowerSaveHelper {

    public final OsmandApplication app;
    /**
     * Replaced on every showDialog call, so only the latest dialog is held.
     */
    public Dialog dialog;

    public PowerSaveHelper(OsmandApplication app) {
        this.app = app;
    }

    public void showDialog(final Activity activity) {
        // Not cancelable, so back presses and outside taps cannot close it and the driver has to
        // pick one of the two buttons.
        dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
                .setTitle(app.getLocalizedString(R.string.attention))
                .setMessage(app.getLocalizedString(R.string.main_power_save_message))
                .setCancelable(false)
                .setPositiveButton(app.getLocalizedString(R.string.settings), (d, which) ->
                        activity.startActivityForResult(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS), 3456))
                .setNegativeButton(app.getLocalizedString(R.string.main_continue), (d, which) -> {
                    app.writeLog("PowerSaveMode ignored");
                    // Any other activity gets only the log line.
                    if (activity instanceof SidemenuSampleActivity) {
                        ((SidemenuSampleActivity) activity).showNavigationOptions(-1);
                    }
                })
                .create();
        dialog.show();
    }
}
