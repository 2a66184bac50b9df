/*
 * Handles a click on an action button of the map order screen. It logs the press and, if the app
 * reports a connection or the action is exactly "ok", sends the action as a server command, clears
 * the drawn route, reloads order markers and may record a start time. It then wakes the worker
 * thread, clears requestInProgress, sets orderSent and finishes the screen if finishOnBack is set.
 * Without a connection it shows an error alert and returns before any of those later steps.
 */
package unnamed;

import android.view.View;

import isqd.telsanix.R;

import telsanix.activity.MapInfoListOrderActivityOSM;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final MapInfoListOrderActivityOSM activity;
    public final String payload;
    public final String action;

    public ActivityActionClickListener(MapInfoListOrderActivityOSM activity, String action, String payload) {
        this.activity = activity;
        this.action = action;
        this.payload = payload;
    }

    @Override
    public void onClick(View v) {
        try {
            System.out.println(this.action);
            String textForLog = this.activity.app.getLocalizedString(R.string.pressed_button);
            this.activity.app.logEvent(textForLog, this.payload);
            if (this.activity.app.isConnected() || this.action.equals("ok")) {
                // Actions containing "get" use the prefix "05:" with every "&" turned into ";", so
                // "get&a" becomes "05:get;a"; all other actions use "02:", so "ok" becomes
                // "02:ok".
                this.activity.app.sendCommand(this.action.contains("get") ? "05:" + this.action.replaceAll("&", ";") : "02:" + this.action);
                MapInfoListOrderActivityOSM screen = this.activity;
                screen.infoMode = false;

                // Route clearing and marker reloading sit in separate try blocks, so a failure in
                // one still lets the other run.
                try {
                    screen.routeOverlay.removeAllItems();
                    screen.buttons = null;
                    screen.mapView.getOverlays().remove(screen.routeLine);
                    screen.mapView.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                screen = this.activity;

                try {
                    if (!screen.infoMode) {
                        screen.loadOrderMarkers();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For these actions the start time from orderDialogs goes to mainActivity when it
                // exists, and is saved as the decimal string setting "timeStartDriver".
                if (this.action.contains("prinyat=") || this.action.contains("beru predv") || this.action.contains("dau=")) {
                    long curTime = System.currentTimeMillis();
                    long timestart = this.activity.app.orderDialogs.resolveStartTime(curTime, this.action);
                    if (this.activity.app.mainActivity != null) {
                        this.activity.app.mainActivity.setStartTime(timestart);
                    }

                    this.activity.app.saveSetting("timeStartDriver", String.valueOf(timestart));
                }
            } else {
                String title = this.activity.app.getLocalizedString(R.string.error);
                String message = this.activity.app.getLocalizedString(R.string.last_action_failed_the_connection_to_the_server_is_lost);
                this.activity.app.showAlert(MapInfoListOrderActivityOSM.activeInstance, title, message);
                return;
            }
        } catch (Exception e) {
            // The exception is only logged, so execution still reaches the worker wake-up and the
            // flag updates below.
            this.activity.app.logException(e);
        }

        // Wake the worker thread with an empty command
        if (this.activity.app.workerThread != null) {
            // notify() needs the worker's monitor, and the empty command is set under the same
            // lock before the worker is interrupted and notified.
            synchronized(this.activity.app.workerThread) {
                this.activity.app.workerThread.command = "";
                this.activity.app.workerThread.interrupt();
                this.activity.app.workerThread.notify();
            }
        }

        this.activity.app.requestInProgress = false;

        MapInfoListOrderActivityOSM screen = this.activity;
        screen.orderSent = true;
        if (screen.finishOnBack) {
            screen.finish();
        }

    }
}
