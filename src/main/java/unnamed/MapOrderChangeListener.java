/*
 * Copies the preference's new Boolean into app.orderOnMap and returns true, so the preference also
 * stores the new value.
 */
package unnamed;

import androidx.preference.Preference;

/** Turns showing new orders on the map on or off. */
public final class MapOrderChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public MapOrderChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.app.orderOnMap = (Boolean) newValue;
        return true;
    }
}
