/*
 * A Timer callback that calls reloadOrders directly, so reloadOrders runs off the main thread and
 * has to post any view changes itself.
 */
package unnamed;

import java.util.TimerTask;

import telsanix.activity.OrdersSquareActivity;

/**
 * Reloads the square's orders from the company server on the timer's thread (setting refresh_order_in_square).
 */
public final class OrdersRefreshTask extends TimerTask {
    public final OrdersSquareActivity activity;

    public OrdersRefreshTask(OrdersSquareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadOrders();
    }
}
