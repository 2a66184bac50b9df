/*
 * Receives the outcome of the install task and stops the manager from listening for install-state
 * changes, because the flow it was following has ended.
 */
package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** The downloaded update was installed or failed: the download is no longer followed. */
public final class UpdateCompleteListener implements OnCompleteListener<Void> {

    public final UpdateManager manager;
    public final int requestCode;

    public UpdateCompleteListener(UpdateManager manager, int requestCode) {
        this.manager = manager;
        this.requestCode = requestCode;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // If the manager's appUpdateManager is unset, unregistering is skipped.
        if (manager.appUpdateManager != null) {
            manager.appUpdateManager.unregisterListener(manager);
        }
        // A failure is only printed; nothing is retried and no one is told.
        if (!task.isSuccessful() && task.getException() != null) {
            task.getException().printStackTrace();
        }
    }
}
