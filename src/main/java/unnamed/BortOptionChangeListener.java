/*
 * Handles a boolean preference. When the app reports a connection, it sends a command carrying the
 * new value, saves the value as a string under the key bort_option2, shows the matching summary
 * and accepts the change. With no connection it shows an error alert in the fragment's activity
 * and rejects the change, so the preference keeps its old value.
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;


public final class BortOptionChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment settingsFragment;
    public final String enabledSummary;
    public final String disabledSummary;

    public BortOptionChangeListener(SettingsFragment settingsFragment, String enabledSummary, String disabledSummary) {
        this.settingsFragment = settingsFragment;
        this.enabledSummary = enabledSummary;
        this.disabledSummary = disabledSummary;
    }

    @Override
    public final boolean onPreferenceChange(Preference preferenceClicked, Object newValue) {

        // newValue must be a Boolean; any other type fails this cast.
        boolean newVal = (Boolean) newValue;

        if (this.settingsFragment.app.isConnected()) {
            this.settingsFragment.app.sendCommand("05 otkluchit_birgu=" + newVal);
            this.settingsFragment.app.saveSetting("bort_option2", newVal + "");

            preferenceClicked.setSummary(
                    newVal ? this.enabledSummary : this.disabledSummary
            );
            return true;
        }

        String title = this.settingsFragment.getResources().getString(R.string.error);
        String message = this.settingsFragment.getResources().getString(R.string.first_establish_a_connection_with_the_server);

        this.settingsFragment.app.showAlert(this.settingsFragment.activity, title, message);

        return false;
    }
}
