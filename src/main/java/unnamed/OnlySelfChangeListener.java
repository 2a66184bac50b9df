package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

/** Work only on own orders: the server is told, and the setting follows while connected. */
public final class OnlySelfChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public OnlySelfChangeListener(SettingsFragment fragment) {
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
        fragment.app.sendCommand("05 only_self=" + newValue);
        fragment.app.saveSetting("only_self", String.valueOf(newValue));
        return true;
    }
}
