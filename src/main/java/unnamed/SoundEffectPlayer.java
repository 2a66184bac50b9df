/*
 * Plays sounds two ways: SoundPool clips looked up by key in soundIds, and MediaPlayer tracks
 * built from file paths kept in paths. A MediaPlayer request that arrives while a track is playing
 * is appended to queue and started later from a completion listener. Otherwise a new player
 * replaces mediaPlayer and starts at once. The constructor sets only app, so soundPool,
 * audioManager, context and both maps must be assigned before use; most failures are logged or
 * printed rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

import telsanix.driver.OsmandApplication;

public final class SoundEffectPlayer {
   public OsmandApplication app;
   public MediaPlayer mediaPlayer;

   public AudioManager audioManager;
   public SoundPool soundPool;
   public HashMap<Integer, Integer> soundIds;
   public HashMap<Integer, String> paths;
   public ArrayList<Integer> queue = new ArrayList<>();
   public HashMap<Integer, Integer> loadedIds;
   public Context context;

   public SoundEffectPlayer(OsmandApplication app) {
      this.app = app;
   }

   /**
    * Records only the SoundPool id under the given key, so the path-based play methods return
    * early for that key.
    */
   public final void loadResource(int priority, int id) {
      try {
         this.soundIds.put(priority, this.soundPool.load(this.context, id, 1));
      } catch (Exception e) {
         this.app.logException(e);
         return;
      }

   }

   /**
    * Stores both the SoundPool id and the path of the app-private file under the same key; this
    * method is synchronized, unlike the others.
    */
   public final synchronized void loadFile(int priority, String file) {
      try {
         this.soundIds.put(priority, this.soundPool.load(this.context.getFileStreamPath(file).getPath(), 1));
         this.paths.put(priority, this.context.getFileStreamPath(file).getPath());
      } catch (Exception e) {
         this.app.logException(e);
         return;
      }

   }

   /**
    * Uses the app's soundVolume as read at call time; an unknown key returns without playing.
    */
   public final void playDefault(int folderNomerZvuka) {
      final float volume = this.app.soundVolume;
      final String path = this.paths.get(folderNomerZvuka);
      if (path == null) {
         return;
      }
      final Uri uri = Uri.parse(path);
      // Waiting tracks start in the order they were queued, each once the one before has finished.
      if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
         // Each queued call replaces the previous completion listener, while the queue itself
         // keeps every key in order.
         this.queue.add(folderNomerZvuka);
         this.app.log("проигрывается другой трек " + path + " listIndex=" + this.queue.size());
         // start the oldest waiting track once the current one has finished
         this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
               try {
                  // A new player for the oldest waiting track, with the volume captured when this one
                  // was queued; the tracks still waiting follow it.
                  Uri next = Uri.parse(SoundEffectPlayer.this.paths.get(SoundEffectPlayer.this.queue.remove(0)));
                  SoundEffectPlayer.this.mediaPlayer = MediaPlayer.create(SoundEffectPlayer.this.app.appContext, next);
                  SoundEffectPlayer.this.mediaPlayer.setAudioStreamType(SoundEffectPlayer.this.app.audioStream);
                  SoundEffectPlayer.this.mediaPlayer.setVolume(volume, volume);
                  SoundEffectPlayer.this.mediaPlayer.start();
                  // The same listener is re-armed on the new player only while keys still wait.
                  if (!SoundEffectPlayer.this.queue.isEmpty()) {
                     SoundEffectPlayer.this.mediaPlayer.setOnCompletionListener(this);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         });
      } else {
         try {
            this.app.log("по порядку2 " + path);
            this.mediaPlayer = MediaPlayer.create(this.app.appContext, uri);
            this.mediaPlayer.setVolume(volume, volume);
            this.mediaPlayer.setAudioStreamType(this.app.audioStream);
            this.mediaPlayer.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same flow as playDefault, but with the caller's volume and a DeferredTrackStarter as the
    * completion listener.
    */
   public final void playOrQueue(float volume, int file) {
      String pathString = this.paths.get(file);
      if (pathString == null) {
         return;
      }
      Uri uri = Uri.parse(pathString);
      if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
         this.queue.add(file);
         this.app.log("проигрывается другой трек " + pathString + " listIndex=" + this.queue.size());
         this.mediaPlayer.setOnCompletionListener(new DeferredTrackStarter(this, volume));
      } else {
         try {
            this.app.log("по порядку " + pathString);
            this.mediaPlayer = MediaPlayer.create(this.app.appContext, uri);
            this.mediaPlayer.setAudioStreamType(this.app.audioStream);
            this.mediaPlayer.setVolume(volume, volume);
            this.mediaPlayer.start();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The stream volume is set to the whole part of volume, and the clip plays at volume divided by
    * the stream maximum: 7 on a maximum of 15 sets the stream to 7 and plays at about 0.47. An
    * unknown key still changes the stream volume but plays nothing.
    */
   public final void playSoundPool(float volume, int soundResId) {
      try {
         float relativeVolume = volume / (float)this.audioManager.getStreamMaxVolume(this.app.audioStream);
         this.audioManager.setStreamVolume(this.app.audioStream, (int)volume, 0);
         Integer soundId = this.soundIds.get(soundResId);
         if (soundId != null) {
            // Priority 1, no loop, normal rate.
            this.soundPool.play(soundId, relativeVolume, relativeVolume, 1, 0, 1.0F);
         }
      } catch (Exception e) {
         this.app.logException(e);
         return;
      }

   }
}
