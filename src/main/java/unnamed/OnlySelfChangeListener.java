/*
 * A preference listener. While connected, it sends "05 <key>=<value>" to the server, saves the
 * value locally under the same key and accepts the change. The one-argument constructor uses the
 * key "only_self".
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

/**
 * A switch the server keeps ("05 <key>=<value>"): work only on own orders (only_self), or the one given, e.g.
 * not to be offered the client app (ne_predlagat_referalku). The setting follows; refused while disconnected.
 */
public final class OnlySelfChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final String key;

    public OnlySelfChangeListener(SettingsFragment fragment) {
        this(fragment, "only_self");
    }

    public OnlySelfChangeListener(SettingsFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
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
        // For a switch, newValue is a Boolean, so turning on only_self sends "05 only_self=true".
        fragment.app.sendCommand("05 " + key + "=" + newValue);
        // The value is saved only after sending. Returning true lets the preference keep and show
        // the new state.
        fragment.app.saveSetting(key, String.valueOf(newValue));
        return true;
    }
}
