/*
 * Preference click that opens FeedbackActivity with the script name in the "namePHP" extra, then
 * finishes the settings activity.
 */
package unnamed;

import android.content.Intent;

import androidx.preference.Preference;

import telsanix.activity.FeedbackActivity;

/**
 * Opens the feedback form and closes the settings. The form writes to the dispatch service (sendMessage.php),
 * or through the script given, e.g. to the director (sendMessageDirector.php).
 */
public final class FeedbackClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    /** The script the form posts to, without ".php". */
    public final String namePHP;

    public FeedbackClickListener(SettingsFragment fragment) {
        // With no script name given, the form posts to "sendMessage".
        this(fragment, "sendMessage");
    }

    public FeedbackClickListener(SettingsFragment fragment, String namePHP) {
        this.fragment = fragment;
        this.namePHP = namePHP;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.activity, FeedbackActivity.class);
        intent.putExtra("namePHP", namePHP);
        fragment.activity.startActivity(intent);
        // The settings screen is finished after the form starts, so going back from the form does
        // not return to it.
        fragment.activity.finish();
        // True marks the click as handled.
        return true;
    }
}
