/*
 * Handles a tap on the password-request setting. It checks that a firm id and a login phone are
 * present, normalises the phone and requires '+' followed by 11 to 13 digits. A valid phone
 * becomes the application login and opens the send-password dialog, subject to a daily attempt
 * limit. Otherwise an error alert explains what is wrong.
 */
package unnamed;

import androidx.preference.Preference;

import isqd.telsanix.R;

import telsanix.driver.OsmandApplication;

public final class PasswordRequestClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public PasswordRequestClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String str;
        String string;
        String string2 = this.fragment.prefs.getString(this.fragment.getString(R.string.pr_login), "");
        // Checks run in order (firm id, then phone presence, then format), and only the first one
        // that fails is reported.
        if (this.fragment.app.firmId.equals("")) {
            str = this.fragment.getResources().getString(R.string.error);
            string = this.fragment.getResources().getString(R.string.specify_the_number_of_the_company);
        } else if (string2.equals("")) {
            str = this.fragment.getResources().getString(R.string.error);
            string = this.fragment.getResources().getString(R.string.you_have_not_entered_a_phone_number);
        } else {
            String normalized = OsmandApplication.normalizePhone(string2);
            // For example, '+' followed by twelve digits passes, while a normalised number without
            // '+' or with any non-digit fails.
            if (normalized.matches("^\\+[0-9]{11,13}$")) {
                this.fragment.getResources().getString(R.string.send_password_kod);
                this.fragment.getResources().getString(R.string.to_number);
                this.fragment.getResources().getString(R.string.message);
                this.fragment.app.login = normalized;
                int requestCount = this.fragment.app.getIntSetting("count_request_password");
                long lastRequest = this.fragment.app.getLong("date_request_password");
                long currentTimeMillis = System.currentTimeMillis();
                // With four or more recorded requests, a last request within 86,400,000 ms (one
                // day) blocks the dialog: one made 10 hours ago blocks it, while one made 25 hours
                // ago resets the counter to 1 and the date to now.
                if (requestCount >= 4) {
                    if (currentTimeMillis - lastRequest <= 86400000L) {
                        this.fragment.app.showAlert(this.fragment.activity, this.fragment.getResources().getString(R.string.attention), this.fragment.getResources().getString(R.string.exceeded_the_number_of_attempts_of_requesting));
                        return true;
                    }
                    this.fragment.app.saveSetting("count_request_password", String.valueOf(1));
                    this.fragment.app.saveSetting("date_request_password", String.valueOf(currentTimeMillis));
                }
                this.fragment.showSendPasswordDialog();
                return true;
            }
            str = this.fragment.getResources().getString(R.string.error);
            string = this.fragment.getResources().getString(R.string.you_enter_a_number_in_the_wrong_format);
        }
        this.fragment.app.showAlert(this.fragment.activity, str, string);
        // Returns false after a validation alert, and true when the dialog or the limit alert was
        // shown.
        return false;
    }
}
