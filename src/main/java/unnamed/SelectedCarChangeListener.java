package unnamed;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.Serializable;

public final class SelectedCarChangeListener
implements Preference.d {
    public final SettingsFragment settingsFragment;

    public SelectedCarChangeListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean f(Preference preference, Serializable object) {
        ListPreference listPreference = (ListPreference)preference;
        listPreference.z(listPreference.T[listPreference.findIndexOfValue(object.toString())].toString());
        try {
            this.settingsFragment.app.sendCommand("05 sel_cur_car=" + (String)object);
        }
        catch (Exception exception) {
            this.settingsFragment.app.logException(exception);
        }
        return true;
    }
}
