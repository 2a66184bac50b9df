/*
 * Keeps the app's popupWidget flag in step with a switch preference and shows one of two summary
 * texts for its new state.
 */
package unnamed;

import androidx.preference.Preference;


public final class SwitchPreferenceListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment host;
    public final String checkedSummary;
    public final String uncheckedSummary;

    public SwitchPreferenceListener(SettingsFragment host, String checkedSummary, String uncheckedSummary) {
        this.host = host;
        this.checkedSummary = checkedSummary;
        this.uncheckedSummary = uncheckedSummary;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean. It is unboxed into the field, and true selects
        // checkedSummary.
        host.app.popupWidget = (Boolean) newValue;
        if(host.app.popupWidget) {
            preference.setSummary(checkedSummary);
        } else {
            preference.setSummary(uncheckedSummary);
        }
        // Returning true accepts the change, so the preference stores the new value.
        return true;
    }
}
