/*
 * Holds one process-wide instance that UpdateSuccessListener fills in with the listener and the
 * activity. UpdateCompleteListener later unregisters it. In between it registers itself with the
 * Play update manager to hear install states. A prompt is shown only while both the listener and
 * an activity are set, so a download that finishes while the screen is paused is not offered at
 * that moment.
 */
package unnamed;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Google Play in-app update: follows a flexible update's download and, when it is done, asks the
 * listener (the worksheet) to offer the restart.
 */
public final class UpdateManager implements InstallStateUpdatedListener {

    /** The screen that offers the downloaded update. */
    public interface UpdateListener {
        void showUpdatePrompt();
    }

    /**
     * Created lazily on the first getInstance call.
     */
    private static UpdateManager instance;

    public AppUpdateManager appUpdateManager;
    /** The visible screen that started the update; null while it is paused. */
    public Activity activity;
    public UpdateListener listener;

    /**
     * The method is synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /** The driver accepted the update: its download is followed to the end. */
    public void completeUpdate() {
        // Without an AppUpdateManager nothing is registered, and no prompt will come from install
        // states.
        if (appUpdateManager != null) {
            appUpdateManager.registerListener(this);
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Statuses other than DOWNLOADED, such as an update still downloading, are ignored.
        if (state.installStatus() == InstallStatus.DOWNLOADED && listener != null && activity != null) {
            listener.showUpdatePrompt();
        }
    }
}
