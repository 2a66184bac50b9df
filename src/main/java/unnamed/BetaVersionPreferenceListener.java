/*
 * Handles a click on the beta-version preference by opening the application's link dialog over the
 * fragment's activity, titled with the localized install text and pointing at the URL from
 * getBetaUrl.
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public final class BetaVersionPreferenceListener
implements Preference.OnPreferenceClickListener {
    public final SettingsFragment settingsFragment;

    public BetaVersionPreferenceListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String title = this.settingsFragment.getResources().getString(R.string.install_the_beta_version);
        OsmandApplication osmandApplication = this.settingsFragment.app;
        String string2 = osmandApplication.getBetaUrl();
        osmandApplication.showLinkDialog(this.settingsFragment.activity, title, string2);
        // Returning true marks the click as consumed.
        return true;
    }
}
