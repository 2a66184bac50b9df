/*
 * Listener on the lost-satellite notice preference: it stores the new state on the app and swaps
 * the summary.
 */
package unnamed;

import androidx.preference.Preference;

/** Turns the notice about lost satellites on or off; the summary names what a tap would do next. */
public final class SatelliteChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final String onSummary;
    public final String offSummary;

    public SatelliteChangeListener(SettingsFragment fragment, String onSummary, String offSummary) {
        this.fragment = fragment;
        this.onSummary = onSummary;
        this.offSummary = offSummary;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Kept only in the app field; nothing is written to settings here.
        fragment.app.satelliteNotification = (Boolean) newValue;
        // On shows onSummary and off shows offSummary.
        preference.setSummary(fragment.app.satelliteNotification ? onSummary : offSummary);
        // true accepts the change, so the preference keeps the new value.
        return true;
    }
}
