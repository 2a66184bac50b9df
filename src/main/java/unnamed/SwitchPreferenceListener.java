package unnamed;

import androidx.preference.Preference;

import java.io.Serializable;

public final class SwitchPreferenceListener implements Preference.d {
    public final SettingsFragment host;
    public final String checkedSummary;
    public final String uncheckedSummary;

    public SwitchPreferenceListener(SettingsFragment host, String checkedSummary, String uncheckedSummary) {
        this.host = host;
        this.checkedSummary = checkedSummary;
        this.uncheckedSummary = uncheckedSummary;
    }

    @Override
    public boolean f(Preference preference, Serializable newValue) {
        // The flag is stored before the summary is chosen, and true is always returned.
        host.app.switchEnabled = (Boolean) newValue;
        if(host.app.switchEnabled) {
            preference.z(checkedSummary);
        } else {
            preference.z(uncheckedSummary);
        }
        return true;
    }
}
