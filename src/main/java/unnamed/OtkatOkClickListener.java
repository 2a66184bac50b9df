/*
 * One listener class serves several sum dialogs. The short constructor fixes the "summa_otkata"
 * setting and otkatEditText field, while the long one takes any key and field id. On OK it trims
 * the text, saves it, shows it in the form, and then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/**
 * Keeps a sum typed in a dialog of the order form in its setting, shows it in its field of the form and closes
 * the dialog: the kickback sum (setting "summa_otkata"), or the setting and field given (the order's fixed sum).
 */
public final class OtkatOkClickListener implements View.OnClickListener {
    public final CreateOrderActivity activity;
    public final EditText editText;
    public final Dialog dialog;
    public final String key;
    public final int fieldId;

    public OtkatOkClickListener(CreateOrderActivity activity, EditText editText, Dialog dialog) {
        this(activity, editText, dialog, "summa_otkata", R.id.otkatEditText);
    }

    public OtkatOkClickListener(CreateOrderActivity activity, EditText editText, Dialog dialog, String key, int fieldId) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
        this.key = key;
        this.fieldId = fieldId;
    }

    @Override
    public final void onClick(View view) {
        // Trimmed so the stored value and the shown value match; an empty entry is saved as "" and
        // clears the field.
        String sum = editText.getText().toString().trim();
        // Saved before the form is touched, so the setting holds the sum even if the field lookup
        // fails afterwards.
        activity.app.saveSetting(key, sum);
        ((TextView) activity.findViewById(fieldId)).setText(sum);
        // Dismissed last, after both the setting and the field hold the new sum.
        dialog.dismiss();
    }
}
