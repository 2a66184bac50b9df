/*
 * Sets the input type on the edit box of an EditTextPreference each time it is bound.
 */
package unnamed;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

public final class NumericInputConfigurer
implements EditTextPreference.OnBindEditTextListener {
    public NumericInputConfigurer() {
    }

    @Override
    public final void onBindEditText(EditText editText) {
        editText.setInputType(3);
    }
}
