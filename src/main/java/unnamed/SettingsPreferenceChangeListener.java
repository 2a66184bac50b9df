/*
 * Writes a toggled preference into the app's soundEnabled flag and shows onValue or offValue as
 * the summary. Returning true lets the preference keep the new value.
 */
package unnamed;

import androidx.preference.Preference;


public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment settings;
    public final String onValue;
    public final String offValue;

    public SettingsPreferenceChangeListener(SettingsFragment settings, String onValue, String offValue) {
        this.settings = settings;
        this.onValue = onValue;
        this.offValue = offValue;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast requires newValue to be a Boolean, as a switch or checkbox preference supplies.
        settings.app.soundEnabled = (Boolean) newValue;
        preference.setSummary(settings.app.soundEnabled ? onValue : offValue);
        return true;
    }
}
