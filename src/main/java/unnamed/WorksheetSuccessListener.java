/*
 * When a Play services task succeeds, calls restartApplication on the update manager's listener if
 * one is set; the success value is ignored.
 */
package unnamed;

import com.google.android.gms.tasks.OnSuccessListener;

import telsanix.activity.Worksheet;

public final class WorksheetSuccessListener implements OnSuccessListener {
    public final UpdateManager holder;

    public WorksheetSuccessListener(UpdateManager updateManager) {
        holder = updateManager;
    }

    @Override
    public final void onSuccess(Object obj) {
        UpdateManager updateManager = holder;
        UpdateManager.UpdateListener updateListener = updateManager.listener;
        // A set listener must be a Worksheet, or the cast below throws ClassCastException.
        if (updateListener != null) {
            ((Worksheet) updateListener).restartApplication();
        }
    }
}
