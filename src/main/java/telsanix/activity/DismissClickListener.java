/*
 * View click handler that dismisses the given bottom sheet; unlike cancel, dismiss does not invoke
 * the dialog's cancel listener.
 */
package telsanix.activity;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public DismissClickListener(BottomSheetDialog paramBottomSheetDialog) {
        dialog = paramBottomSheetDialog;
    }

    @Override
    public final void onClick(View paramView) {
        dialog.dismiss();
    }
}
