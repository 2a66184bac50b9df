/*
 * Reloads the list of the driver's own orders if one is open; OrderPollTask posts this to the main
 * handler after every poll.
 */
package unnamed;

import telsanix.driver.OsmandApplication;
import telsanix.spectehnika.ListOrderActivity;

/** Shows app.createdOrders again on the open list of the driver's own orders. */
public final class OrderListRefresher implements Runnable {

    public final OsmandApplication app;

    public OrderListRefresher(OsmandApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        // The static instance is null when there is no list to refresh, and isFinishing skips a
        // screen that is already closing.
        ListOrderActivity list = ListOrderActivity.instance;
        if (list != null && !list.isFinishing()) {
            list.loadOrders();
        }
    }
}
