package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/** Keeps the kickback sum (setting "summa_otkata"), shows it in the form and closes the dialog. */
public final class OtkatOkClickListener implements View.OnClickListener {
    public final CreateOrderActivity activity;
    public final EditText editText;
    public final Dialog dialog;

    public OtkatOkClickListener(CreateOrderActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String sum = editText.getText().toString().trim();
        activity.app.saveSetting("summa_otkata", sum);
        ((TextView) activity.findViewById(R.id.otkatEditText)).setText(sum);
        dialog.dismiss();
    }
}
