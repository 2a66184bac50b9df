/*
 * Chains one track after another: when the current player finishes, builds a new MediaPlayer for
 * the queued uri on the owning SoundEffectPlayer and starts it.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Starts a waiting track once the current one has finished, with the volume captured when it was queued.
 */
public final class DeferredTrackStarter implements MediaPlayer.OnCompletionListener {
    public final SoundEffectPlayer player;
    public final Uri uri;
    public final float volume;

    public DeferredTrackStarter(SoundEffectPlayer player, Uri uri, float volume) {
        this.player = player;
        this.uri = uri;
        this.volume = volume;
    }

    @Override
    public final void onCompletion(MediaPlayer finished) {
        try {
            // MediaPlayer.create returns null when the uri cannot be opened; the exception that
            // follows lands in the catch and the track is skipped. On success, the new player
            // replaces the owner's reference, so later calls on the owner act on this track.
            this.player.mediaPlayer = MediaPlayer.create(this.player.app.appContext, this.uri);
            this.player.mediaPlayer.setAudioStreamType(this.player.app.audioStream);
            // Using the same value for both channels keeps the track centred, at the volume
            // captured when it was queued.
            this.player.mediaPlayer.setVolume(this.volume, this.volume);
            this.player.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
