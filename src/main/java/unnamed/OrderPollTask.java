package unnamed;

import java.util.TimerTask;

import sidemenu.SidemenuSampleActivity;

/** Every 10 s: writes the number of created orders (app.orders) on the side menu's order item. */
public final class OrderPollTask extends TimerTask {

    public final SidemenuSampleActivity activity;

    public OrderPollTask(SidemenuSampleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int count = activity.osmandApp.orders == null ? 0 : activity.osmandApp.orders.size();
        activity.handler.post(() -> activity.updateOrderLabel(String.valueOf(count)));
    }
}
