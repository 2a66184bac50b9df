/*
 * Reports a failed order creation: it hides the progress indicator, then shows an alert titled
 * with the localized error string whose message joins a fixed prefix, that title, a colon and the
 * details.
 */
package unnamed;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.CreateOrderActivity;

public final class OrderErrorTask
implements Runnable {
    public final CreateOrderActivity activity;
    public final String details;

    public OrderErrorTask(CreateOrderActivity createOrderActivity, String string) {
        this.activity = createOrderActivity;
        this.details = string;
    }

    @Override
    public final void run() {
        OsmandApplication osmandApplication = this.activity.app;
        int n = R.string.error;
        String string = osmandApplication.getLocalizedString(n);
        // Hidden before the message is built, so the indicator is gone by the time the alert
        // appears.
        this.activity.app.hideProgress();
        OsmandApplication osmandApplication2 = this.activity.app;
        StringBuilder stringBuilder = StringUtils.appendAll(StringUtils.newBuilder("Не удалось создать заказ. "), string, ":");
        stringBuilder.append(this.details);
        String message = stringBuilder.toString();
        osmandApplication2.showAlert(this.activity, string, message);
    }
}
