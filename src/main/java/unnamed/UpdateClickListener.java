/*
 * Builds the dialog from a localized message and the application's update address, and shows it
 * over the settings fragment's activity.
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

/** Offers the program's update from the update link. */
public final class UpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public UpdateClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String message = fragment.getResources().getString(R.string.upgrade_the_program);
        // The activity is the fragment's own field; the dialog is tied to the screen that holds
        // the settings.
        fragment.app.showLinkDialog(fragment.activity, message, fragment.app.getUpdateUrl());
        // Returning true marks the click as handled.
        return true;
    }
}
