/*
 * Click handler for the update bottom sheet. If the UpdateManager singleton has an
 * appUpdateManager, it calls completeUpdate and attaches a completion listener and a success
 * listener to the returned Task. The sheet is dismissed in every case.
 */
package telsanix.activity;

import android.app.Dialog;
import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import unnamed.UpdateCompleteListener;
import unnamed.UpdateManager;
import unnamed.WorksheetSuccessListener;

public final class UpdateClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public UpdateClickListener(BottomSheetDialog paramBottomSheetDialog) {
        dialog = paramBottomSheetDialog;
    }

    @Override
    public final void onClick(View paramView) {
        UpdateManager manager = UpdateManager.getInstance();
        if (manager.appUpdateManager != null) {
            Task<Void> completeUpdate  = manager.appUpdateManager.completeUpdate();
            // These listeners run when the Task finishes, which can be after onClick has returned
            // and the sheet is gone.
            completeUpdate.addOnCompleteListener(new UpdateCompleteListener(manager, 17));
            completeUpdate.addOnSuccessListener(new WorksheetSuccessListener(manager));
        }
        dialog.dismiss();
    }
}
