/*
 * A thread that starts itself on construction and plays a sound the app's soundRepeatCount times,
 * sleeping 500 ms after each turn. A turn plays nothing while sound is muted or blocked. The sound
 * name comes from the default shared preferences, and for two firm ids the default tone2 is
 * swapped for another name.
 */
package unnamed;

import android.preference.PreferenceManager;

import telsanix.driver.OsmandApplication;

public final class SoundPlayerThread extends Thread {

   public OsmandApplication app;
   public int index = 0;


   public final void run() {
      this.index = 0;
      // The repeat count is read once, so changing soundRepeatCount does not affect a loop already
      // running; a count of 3 gives three turns about 500 ms apart.
      int repeatCount = this.app.soundRepeatCount;

      while(repeatCount - this.index > 0) {
         OsmandApplication app = this.app;

         try {
            if(!app.soundMuted && !app.soundsBlocked) {
               String prefsName = PreferenceManager.getDefaultSharedPreferencesName(app);
               String sound = app.getSharedPreferences(prefsName, 0).getString("sounds_hot", "tone2");
               if((app.firmId.equals("758") || app.firmId.equals("888")) && sound.equals("tone2")) {
                  sound = "telsanix";
               }

               app.playSound(app.getSoundSource(), sound);
            }
         } catch (Exception e) {
            // A failing play is logged, and the loop still moves on to the next turn.
            app.logException(e);
         }

         ++this.index;

         try {
            Thread.sleep(500L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   public SoundPlayerThread(OsmandApplication app) {
      this.app = app;
      // Constructing the object is enough to begin playback; no separate start call is needed.
      this.start();
   }
}
