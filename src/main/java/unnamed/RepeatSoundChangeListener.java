/*
 * Listener on the repeat-sound preference that mirrors the new value into the app field and its
 * saved setting.
 */
package unnamed;

import androidx.preference.Preference;

/** Turns the repeated sound of a burning order on or off and keeps the choice in its setting. */
public final class RepeatSoundChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public RepeatSoundChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean, as a two-state preference supplies.
        fragment.app.repeatBurningSound = (Boolean) newValue;
        // Saved as the text "true" or "false".
        fragment.app.saveSetting("repeat_sound_burning_order", String.valueOf(newValue));
        // Returning true lets the preference keep the new value.
        return true;
    }
}
