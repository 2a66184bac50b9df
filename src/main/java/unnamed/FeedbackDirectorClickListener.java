package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import telsanix.activity.FeedbackActivity;

/** Opens the feedback form that writes to the director (sendMessageDirector.php) and closes the settings. */
public final class FeedbackDirectorClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public FeedbackDirectorClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.activity, FeedbackActivity.class);
        intent.putExtra("namePHP", "sendMessageDirector");
        fragment.activity.startActivity(intent);
        fragment.activity.finish();
        return true;
    }
}
