package unnamed;

import telsanix.activity.OrdersSquareActivity;
import telsanix.driver.OsmandApplication;

/** Shows app.orderRows again on the open order list. */
public final class OrderListRefresher implements Runnable {

    public final OsmandApplication app;

    public OrderListRefresher(OsmandApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        OrdersSquareActivity list = OrdersSquareActivity.instance;
        if (list != null && !list.isFinishing()) {
            list.applyFilter(list.currentFilter);
        }
    }
}
