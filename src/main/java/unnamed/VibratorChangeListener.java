/*
 * Copies the switch's Boolean into the application's vibration flag and leaves the summary as it
 * is.
 */
package unnamed;

import androidx.preference.Preference;

/** Turns vibration on new orders on or off. */
public final class VibratorChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public VibratorChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // A value that is not a Boolean throws ClassCastException, and null throws on unboxing.
        fragment.app.vibration = (Boolean) newValue;
        // Returning true lets the preference store the value too.
        return true;
    }
}
