/*
 * Timer job that asks OrdersSquareActivity2 to fetch its orders again.
 */
package unnamed;

import java.util.TimerTask;

import telsanix.activity.OrdersSquareActivity2;

/**
 * Asks the server again for the orders the screen shows (run by the screen's timer every 10 s).
 */
public final class RefreshTask extends TimerTask {
    public final OrdersSquareActivity2 activity;

    public RefreshTask(OrdersSquareActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Runs on the timer's own thread, so requestOrders is entered off the main thread.
        OrdersSquareActivity2.requestOrders(this.activity);
    }
}
