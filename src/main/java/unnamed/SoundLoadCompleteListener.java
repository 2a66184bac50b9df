/*
 * Records each successfully loaded sample of the sound pool in the player's loadedIds map.
 */
package unnamed;

import android.media.SoundPool;

/**
 * Marks a sound of the pool as ready: loadedIds gets its sample id once the pool has loaded it.
 */
public final class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public final SoundEffectPlayer player;

    public SoundLoadCompleteListener(SoundEffectPlayer player) {
        this.player = player;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // status 0 means success; a failed sample stays unmarked
        if (status == 0) {
            // The stored value is always 0, the status; presence of the sample id as a key is what
            // marks it ready.
            this.player.loadedIds.put(sampleId, status);
        }
    }
}
