package unnamed;

import androidx.preference.Preference;

import java.io.Serializable;

public final class BooleanPrefListener implements Preference.d {
    public final SettingsFragment owner;

    public BooleanPrefListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean f(Preference preference, Serializable newValue) {
        owner.app.settingEnabled = (Boolean) newValue;
        return true;
    }
}
