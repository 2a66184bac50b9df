/*
 * Reacts to a new selection in the car list preference by showing the chosen entry's label as the
 * summary and sending the value to the application as a command.
 */
package unnamed;

import androidx.preference.ListPreference;
import androidx.preference.Preference;


public final class SelectedCarChangeListener
implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment settingsFragment;

    public SelectedCarChangeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object object) {
        ListPreference listPreference = (ListPreference)preference;
        listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue(object.toString())].toString());
        try {
            // A failure sending the command is only logged; the method still returns true, so the
            // preference keeps the new value.
            this.settingsFragment.app.sendCommand("05 sel_cur_car=" + (String)object);
        }
        catch (Exception exception) {
            this.settingsFragment.app.logException(exception);
        }
        return true;
    }
}
