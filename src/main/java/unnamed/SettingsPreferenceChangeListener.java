package unnamed;

import androidx.preference.Preference;

import java.io.Serializable;

public final class SettingsPreferenceChangeListener implements Preference.d {
    public final SettingsFragment settings;
    public final String onValue;
    public final String offValue;

    public SettingsPreferenceChangeListener(SettingsFragment settings, String onValue, String offValue) {
        this.settings = settings;
        this.onValue = onValue;
        this.offValue = offValue;
    }

    @Override
    public final boolean f(Preference preference, Serializable newValue) {
        settings.app.toggleEnabled = (Boolean) newValue;
        preference.z(settings.app.toggleEnabled ? onValue : offValue);
        return true;
    }
}
