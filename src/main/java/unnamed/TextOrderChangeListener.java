/*
 * Writes the switch's new value straight into the application's textOrders flag and sets the
 * matching summary, both within the one change callback.
 */
package unnamed;

import androidx.preference.Preference;

/** Turns the text of new orders on or off; the summary names what a tap would do next. */
public final class TextOrderChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final String onSummary;
    public final String offSummary;

    public TextOrderChangeListener(SettingsFragment fragment, String onSummary, String offSummary) {
        this.fragment = fragment;
        this.onSummary = onSummary;
        this.offSummary = offSummary;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean, as a switch or checkbox preference gives. Any other type
        // throws ClassCastException, and null throws on unboxing.
        fragment.app.textOrders = (Boolean) newValue;
        preference.setSummary(fragment.app.textOrders ? onSummary : offSummary);
        // Returning true lets the preference store the new value as well.
        return true;
    }
}
