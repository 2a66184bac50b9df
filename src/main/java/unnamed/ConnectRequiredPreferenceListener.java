/*
 * Handles a preference click by opening OptionsDialog when the app reports a connection, and
 * otherwise showing an alert titled with the attention string that asks the user to connect first.
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

public final class ConnectRequiredPreferenceListener
implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ConnectRequiredPreferenceListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (this.fragment.app.isConnected()) {
            new OptionsDialog(this.fragment.app, this.fragment.activity);
        } else {
            String string = this.fragment.getResources().getString(R.string.attention);
            String string2 = this.fragment.getResources().getString(R.string.first_you_need_to_connect);
            this.fragment.app.showAlert(this.fragment.activity, string, string2);
        }
        // Returning true reports the click as handled in both branches.
        return true;
    }
}
