/*
 * Click listener that holds one EditText and empties it on every click, so tapping the field
 * clears whatever was typed.
 */
package telsanix.activity;

import android.view.View;
import android.widget.EditText;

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
