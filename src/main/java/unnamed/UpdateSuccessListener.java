/*
 * Runs when the Play update info arrives. It first binds the shared UpdateManager to the
 * worksheet, so that later install-state callbacks can reach that worksheet. It then either offers
 * an update that is already downloaded or starts the flexible download.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import telsanix.activity.Worksheet;

/**
 * Google Play's answer about updates: a newer version starts the flexible update (request 8); one
 * already downloaded is offered at once.
 */
public final class UpdateSuccessListener implements OnSuccessListener<AppUpdateInfo> {

    public final UpdateManager manager;
    public final Worksheet worksheet;

    public UpdateSuccessListener(UpdateManager manager, Worksheet worksheet) {
        this.manager = manager;
        this.worksheet = worksheet;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Both fields are set before any branch runs, so a download that finishes later still
        // finds the worksheet as listener and visible activity.
        manager.listener = worksheet;
        manager.activity = worksheet;
        try {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                worksheet.showUpdatePrompt();
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Nothing happens unless there is both a newer version and permission for the
                // flexible type. An immediate-only update is not started here.
                manager.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, worksheet, 8);
            }
        } catch (Exception e) {
            // Any failure, including a null appUpdateManager on the line above, is logged through
            // the application instead of reaching the task.
            worksheet.app.logException(e);
        }
    }
}
