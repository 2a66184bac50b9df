/*
 * Click handler for an order action button. It logs the press, sends the action to the server,
 * wakes the worker thread and marks the action done.
 */
package unnamed;

import android.view.View;

import isqd.telsanix.R;

import telsanix.activity.MapInfoListOrderActivityOSM2;
import telsanix.driver.OsmandApplication;

/**
 * An order button of the order-on-map screen: "get..." actions go out as "05:" with "&" made ";", others
 * as "02:"; without a connection only "ok" is sent. Then the waiting worker is woken and the screen closes
 * when it was opened for one order.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final MapInfoListOrderActivityOSM2 activity;
    public final String action;
    public final String label;

    public ButtonClickListener(MapInfoListOrderActivityOSM2 activity, String action, String label) {
        this.activity = activity;
        this.action = action;
        this.label = label;
    }

    @Override
    public final void onClick(View v) {
        OsmandApplication app = activity.app;
        app.logEvent(app.getLocalizedString(R.string.pressed_button), label);
        // "ok" is allowed without a connection. Any other action stops here with an error alert
        // and leaves actionDone false.
        if (!app.isConnected() && !action.equals("ok")) {
            app.showAlert(activity, app.getLocalizedString(R.string.error),
                    app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost));
            return;
        }
        // "get_order&id=5" is sent as "05:get_order;id=5", and "accept" as "02:accept". The test
        // is a substring match, so any action containing "get" takes the first form.
        app.sendCommand(action.contains("get") ? "05:" + action.replaceAll("&", ";") : "02:" + action);
        if (app.workerThread != null) {
            // notify requires holding the worker's monitor. The command is cleared, and the thread
            // is both interrupted and notified, so it leaves a sleep or a wait either way.
            synchronized (app.workerThread) {
                app.workerThread.command = "";
                app.workerThread.interrupt();
                app.workerThread.notify();
            }
        }
        app.requestInProgress = false;
        activity.actionDone = true;
        // The screen closes only when it was opened to handle a single order. Otherwise it stays
        // open with actionDone set.
        if (activity.finishWhenDone) {
            activity.finish();
        }
    }
}
