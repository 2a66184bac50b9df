package unnamed;

import androidx.preference.Preference;

import java.io.Serializable;

public final class VolumeChangeListener implements Preference.d {
    public final SettingsFragment host;

    public VolumeChangeListener(SettingsFragment host) {
        this.host = host;
    }

    /**
     * Returns true even on failure, so the preference change is always accepted.
     */
    @Override
    public final boolean f(Preference preference, Serializable newValue) {
        try {
            int vol = (Integer) newValue;
            this.host.volumePref.z(String.valueOf(vol));
            // Maps the 0–100 value onto the stream's range, truncating: 50 with a maximum of 15
            // gives 7.
            int vol2 = (int) ((float) this.host.audioManager.getStreamMaxVolume(this.host.app.audioStream) * vol / 100.0);
            this.host.audioManager.setStreamVolume(this.host.app.audioStream, vol2, 0);
            this.host.app.saveSetting("streamVolumeCur", String.valueOf(vol2));
            return true;
        } catch (Exception e) {
            this.host.app.handleException(e);
            return true;
        }
    }
}
