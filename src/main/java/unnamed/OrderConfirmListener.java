/*
 * Dialog handler that creates an OrderRequestThread for the order id and closes the dialog; the
 * object is not kept, so creating it is the only step.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.spectehnika.ListOrderActivity;

/** "Yes" to cancelling a created order: the server is asked to cancel it. */
public final class OrderConfirmListener implements DialogInterface.OnClickListener {
    public final ListOrderActivity activity;
    public final int orderId;

    public OrderConfirmListener(ListOrderActivity activity, int orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new OrderRequestThread(activity.app, orderId);
        dialog.dismiss();
    }
}
