/*
 * Guards the debug switch preference. Switching off is applied directly. Switching on returns
 * false, which leaves the switch unchanged, and opens a password prompt whose OK handler sets the
 * app flag and checks the switch itself. The fragment supplies the app, the host activity for the
 * dialog and the debug preference.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.preference.Preference;

import isqd.telsanix.R;

/**
 * Debug mode goes off at once. Turning it on asks for the service password first, as the legacy
 * settings screen does; the switch is checked only when the password is right.
 */
public final class DebugChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public DebugChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the switch's new Boolean state. Turning off needs no confirmation, and
        // returning true lets the preference store it.
        if (!(Boolean) newValue) {
            fragment.app.debugMode = false;
            preference.setSummary(fragment.getString(R.string.enable_setting));
            return true;
        }
        // The prompt layout must contain an EditText with the id userInput, or the later getText
        // call fails.
        View promptsView = LayoutInflater.from(fragment.activity).inflate(R.layout.dialogpromt, null);
        final EditText userInput = promptsView.findViewById(R.id.userInput);
        new AlertDialog.Builder(fragment.activity)
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    // The typed text is compared with a fixed code. A wrong code, or Cancel,
                    // leaves debug mode and the switch off and shows no message.
                    if (userInput.getText().toString().equals("123kvs123")) {
                        fragment.app.debugMode = true;
                        // setChecked sets the switch directly, so the false returned below does
                        // not undo it.
                        fragment.debugPref.setChecked(true);
                        fragment.debugPref.setSummary(fragment.getString(R.string.disable_setting));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        // False rejects the change for now; the switch turns on only through the dialog's OK path.
        return false;
    }
}
