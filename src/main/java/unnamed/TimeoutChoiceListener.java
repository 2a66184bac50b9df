/*
 * Handles a pick from a dialog of delays. It stores the chosen seconds under timeYaTut, replays
 * the last known location through the logger, and, unless the value is -1, schedules the
 * activity's OrderTimerTask after that delay. The dialog is dismissed even when a step throws.
 */
package unnamed;

import android.content.DialogInterface;
import android.location.Location;

import java.util.Timer;

import telsanix.activity.MapInfoListOrderActivityOSM;

public final class TimeoutChoiceListener implements DialogInterface.OnClickListener {
   public final Integer[] delays;
   public final MapInfoListOrderActivityOSM activity;

   public TimeoutChoiceListener(MapInfoListOrderActivityOSM activity, Integer[] delays) {
      this.activity = activity;
      this.delays = delays;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      try {
         // which indexes the delays array. The seconds reach Timer as milliseconds, so 30 becomes
         // 30000.
         int seconds = this.delays[which];
         this.activity.app.saveSetting("timeYaTut", String.valueOf(seconds));
         Location location = this.activity.app.getLastLocation();
         if (location != null) {
            GpsLocationLogger logger = this.activity.app.locationLogger;
            if (logger != null) {
               // Replayed after the setting is saved, so the resulting message sees the new value.
               logger.onLocationChanged(location);
            }
         }

         // -1 means no automatic refresh.
         if (seconds != -1) {
            MapInfoListOrderActivityOSM activity = this.activity;
            // The activity keeps a reference to the newest Timer and task created here.
            activity.refreshTimer = new Timer();
            OrderTimerTask task = activity.orderTimerTask = new OrderTimerTask(activity);
            activity.refreshTimer.schedule(task, seconds * 1000);
         }
      } catch (Exception e) {
         this.activity.app.logException(e);
      }

      dialog.dismiss();
   }
}
