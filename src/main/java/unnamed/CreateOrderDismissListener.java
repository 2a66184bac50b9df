/*
 * Click handler that closes the dialog held in the activity's currentDialog field, which must be
 * non-null when the click arrives.
 */
package unnamed;

import android.view.View;

import telsanix.spectehnika.CreateOrderActivity;

public final class CreateOrderDismissListener implements View.OnClickListener {
    public final CreateOrderActivity activity;

    public CreateOrderDismissListener(final CreateOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.currentDialog.dismiss();
    }
}
