/*
 * Moves the sound player's playback position when the user drags the seek bar; the start and stop
 * of touch tracking are ignored.
 */
package unnamed;

import android.widget.SeekBar;

import telsanix.driver.OsmandApplication;

// Слушатель слайдера проигрывателя: перематывает только при действии пользователя
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final OsmandApplication app;

    public SeekBarListener(OsmandApplication app) {
        this.app = app;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // MediaPlayer.seekTo takes milliseconds, so the bar's progress range must match the
            // clip's length in milliseconds. Progress set from code skips this branch and causes
            // no seek.
            app.soundPlayer.mediaPlayer.seekTo(progress);
        } else {
            OsmandApplication current = OsmandApplication.instance;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
