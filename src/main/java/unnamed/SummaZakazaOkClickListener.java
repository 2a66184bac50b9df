package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/** Keeps the order's fixed sum (setting "summa_zakaza"), shows it in the form and closes the dialog. */
public final class SummaZakazaOkClickListener implements View.OnClickListener {
    public final CreateOrderActivity activity;
    public final EditText editText;
    public final Dialog dialog;

    public SummaZakazaOkClickListener(CreateOrderActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String sum = editText.getText().toString().trim();
        activity.app.saveSetting("summa_zakaza", sum);
        ((TextView) activity.findViewById(R.id.summaZakazaEditText)).setText(sum);
        dialog.dismiss();
    }
}
