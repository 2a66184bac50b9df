/*
 * Binds the company number preference's edit field.
 */
package unnamed;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/** The company number is typed on the number keypad. */
public final class FirmNumClickListener implements EditTextPreference.OnBindEditTextListener {
    @Override
    public final void onBindEditText(EditText editText) {
        // Applied each time the dialog binds its EditText, so every opening shows the digits-only
        // keypad.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
