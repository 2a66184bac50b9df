/*
 * Handles a change to a preference by copying its new Boolean value into the owner's
 * app.settingEnabled, and always accepts the change by returning true.
 */
package unnamed;

import androidx.preference.Preference;


public final class BooleanPrefListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment owner;

    public BooleanPrefListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        owner.app.settingEnabled = (Boolean) newValue;
        return true;
    }
}
