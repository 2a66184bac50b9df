/*
 * Prepares the application's shared sound player on a separate thread: it creates a SoundPool with
 * at most four simultaneous streams on the app's audio stream, fresh id maps, a load-complete
 * listener and the AudioManager. It then queues four raw sounds under the keys 0, 1, 2 and 5. The
 * listener and maps are set before any load because SoundPool reports loads asynchronously through
 * that listener.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import isqd.telsanix.R;

import java.util.HashMap;

import telsanix.driver.OsmandApplication;

public final class SoundPoolLoader extends Thread {
	public final OsmandApplication app;

	public SoundPoolLoader(OsmandApplication app) {
		super();
		this.app = app;
	}
	@Override
	public void run() {
		SoundEffectPlayer soundManager = app.soundPlayer;
		soundManager.context = this.app.getBaseContext();
		soundManager.soundPool = new SoundPool(4, soundManager.app.audioStream, 0);
		soundManager.soundIds = new HashMap<>();
		soundManager.soundPool.setOnLoadCompleteListener(new SoundLoadCompleteListener(soundManager));
		soundManager.loadedIds = new HashMap<>();
		soundManager.paths = new HashMap<>();
		soundManager.audioManager = (AudioManager) soundManager.context.getSystemService(Context.AUDIO_SERVICE);
		app.soundPlayer.loadResource(0, R.raw.alarm2);
		app.soundPlayer.loadResource(1, R.raw.gromkiy);
		app.soundPlayer.loadResource(2, R.raw.tutum);
		app.soundPlayer.loadResource(5, R.raw.sms_echo);
	}
}
