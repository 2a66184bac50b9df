/*
 * The success counterpart of OrderFailedTask: it is built with the server's text, closes the
 * form's progress, and shows that text under the localized message title.
 */
package unnamed;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/** The server's answer to a created order: the progress closes and its message is shown. */
public final class OrderMessageTask implements Runnable {
    public final CreateOrderActivity activity;
    /**
     * Shown unchanged as the alert's body.
     */
    public final String message;

    public OrderMessageTask(CreateOrderActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        activity.app.hideProgress();
        activity.app.showAlert(activity, activity.app.getLocalizedString(R.string.message), message);
    }
}
