/*
 * Fires on the Timer's thread and only posts clearCurrentPoint to uiHandler, so the point is
 * cleared on the handler's thread and not on the timer's.
 */
package unnamed;

import java.util.TimerTask;

import telsanix.activity.MapInfoListOrderActivityOSM;

/** Ends the car's manual point once the chosen stay time is over. */
public final class OrderTimerTask extends TimerTask {
    public final MapInfoListOrderActivityOSM activity;

    public OrderTimerTask(MapInfoListOrderActivityOSM activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.uiHandler.post(activity::clearCurrentPoint);
    }
}
