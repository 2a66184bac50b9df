package telsanix.activity;

import android.view.View;
import android.widget.EditText;

/**
 * Empties the bound field on every click, such as the preset price.
 */
public final class ClearTextOnClickListener implements View.OnClickListener {

    public final EditText editText;

    public ClearTextOnClickListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        editText.setText("");
    }
}
