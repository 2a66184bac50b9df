/*
 * Applies a volume preference: it shows the chosen value as the summary, scales it against the
 * stream's maximum, sets the system stream volume and saves the scaled level.
 */
package unnamed;

import androidx.preference.Preference;


public final class VolumeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment host;

    public VolumeChangeListener(SettingsFragment host) {
        this.host = host;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            // newValue must be an Integer; anything else throws ClassCastException, which is
            // logged below.
            int vol = (Integer) newValue;
            this.host.volumePref.setSummary(String.valueOf(vol));
            // Example: a maximum of 15 and vol 50 give 750.0 / 100.0 = 7.5, truncated to level 7.
            int vol2 = (int) ((float) this.host.audioManager.getStreamMaxVolume(this.host.app.audioStream) * vol / 100.0);
            this.host.audioManager.setStreamVolume(this.host.app.audioStream, vol2, 0);
            // Saves the device level, not the percentage shown in the summary.
            this.host.app.saveSetting("streamVolumeCur", String.valueOf(vol2));
            return true;
        } catch (Exception e) {
            this.host.app.logException(e);
            // Returns true even on failure, so the preference still stores the new value.
            return true;
        }
    }
}
