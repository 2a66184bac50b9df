package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

/** Asks the server not to offer the client app; needs a connection. */
public final class NotClientAppChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public NotClientAppChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Refused while disconnected: the switch keeps its state.
        if (!fragment.app.isConnected()) {
            String title = fragment.getResources().getString(R.string.error);
            String message = fragment.getResources().getString(R.string.first_establish_a_connection_with_the_server);
            fragment.app.showAlert(fragment.activity, title, message);
            return false;
        }
        fragment.app.sendCommand("05 ne_predlagat_referalku=" + newValue);
        return true;
    }
}
