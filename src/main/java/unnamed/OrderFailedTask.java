/*
 * A Runnable for the order form after the server refuses an order: it closes the form's progress
 * dialog, then shows an error alert with a fixed text.
 */
package unnamed;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/** The server refused the order ("false"): the progress closes and the driver is told. */
public final class OrderFailedTask implements Runnable {
    public final CreateOrderActivity activity;

    public OrderFailedTask(CreateOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The progress closes before the alert appears, the same order that OrderMessageTask
        // keeps.
        activity.app.hideProgress();
        activity.app.showAlert(activity, activity.app.getLocalizedString(R.string.error), "Не удалось создать заказ");
    }
}
