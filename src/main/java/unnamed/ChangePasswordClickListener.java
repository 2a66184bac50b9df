/*
 * Preference click handler: opens the change-password dialog when connected, and otherwise shows
 * an alert asking the driver to connect first.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import androidx.preference.Preference;

import isqd.telsanix.R;

/** Opens the change-password dialog; the password can be changed only while connected. */
public final class ChangePasswordClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ChangePasswordClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        if (fragment.app.isConnected()) {
            // A new dialog is built on every click. Its OK listener gets that same dialog, so it
            // reads the field from it and dismisses it.
            final Dialog dialog = new Dialog(fragment.activity);
            dialog.setContentView(R.layout.dialog_change_pass);
            dialog.setTitle(fragment.getResources().getString(R.string.message));
            dialog.findViewById(R.id.buttonOk).setOnClickListener(new ChangePassOkListener(fragment.app, fragment.activity, dialog));
            // Cancel just dismisses the dialog; no command is sent.
            dialog.findViewById(R.id.buttonCancel).setOnClickListener((View view) -> dialog.dismiss());
            dialog.show();
        } else {
            String title = fragment.getResources().getString(R.string.attention);
            String message = fragment.getResources().getString(R.string.first_you_need_to_connect);
            fragment.app.showAlert(fragment.activity, title, message);
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }
}
