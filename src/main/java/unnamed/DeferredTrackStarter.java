package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Starts the oldest waiting track once the current one has finished, with the volume captured when it was queued;
 * the tracks still waiting follow it in turn.
 */
public final class DeferredTrackStarter implements MediaPlayer.OnCompletionListener {
    public final SoundEffectPlayer player;
    public final float volume;

    public DeferredTrackStarter(SoundEffectPlayer player, float volume) {
        this.player = player;
        this.volume = volume;
    }

    @Override
    public final void onCompletion(MediaPlayer finished) {
        try {
            Uri uri = Uri.parse(this.player.paths.get(this.player.queue.remove(0)));
            this.player.mediaPlayer = MediaPlayer.create(this.player.app.appContext, uri);
            this.player.mediaPlayer.setAudioStreamType(this.player.app.audioStream);
            this.player.mediaPlayer.setVolume(this.volume, this.volume);
            this.player.mediaPlayer.start();
            if (!this.player.queue.isEmpty()) {
                this.player.mediaPlayer.setOnCompletionListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
