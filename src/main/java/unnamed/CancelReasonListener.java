/*
 * Dialog item handler: when a cancel reason is picked, it starts a request to cancel the order
 * with that reason and closes the list.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.spectehnika.ListOrderActivity;

/** A cancel reason picked for a created order: the server is asked to cancel it with that reason. */
public final class CancelReasonListener implements DialogInterface.OnClickListener {
    public final ListOrderActivity activity;
    public final String[] reasons;
    public final int orderId;
    public final ListOrderActivity current;

    public CancelReasonListener(ListOrderActivity activity, String[] reasons, int orderId, ListOrderActivity current) {
        this.activity = activity;
        this.reasons = reasons;
        this.orderId = orderId;
        this.current = current;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item and must line up with reasons. The
        // OrderRequestThread object is not kept, so nothing here waits for its outcome.
        new OrderRequestThread(activity.app, orderId, reasons[which]);
        dialog.dismiss();
    }
}
