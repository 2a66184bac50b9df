/*
 * Reads the dialog's text and decides whether it is a phone number or a call sign. It stores the
 * text under the matching setting, clears the other setting, copies the text into the form's field
 * and closes the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

/**
 * The driver the order is given to: a phone number (more than 6 digits) goes to setting "naznachit_phone",
 * a call sign to "naznachit_poz"; the other one is cleared. The form shows it and the dialog closes.
 */
public final class IdBortOkClickListener implements View.OnClickListener {
    public final CreateOrderActivity activity;

    public IdBortOkClickListener(CreateOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String text = ((EditText) activity.currentDialog.findViewById(R.id.editText1)).getText().toString().trim();
        // Only digits count: "+7 (900) 123" has 7 digits and counts as a phone, while "A12" has 2
        // and counts as a call sign. Empty text saves "" in both settings.
        boolean phone = text.replaceAll("\\D", "").length() > 6;
        activity.app.saveSetting("naznachit_phone", phone ? text : "");
        activity.app.saveSetting("naznachit_poz", phone ? "" : text);
        ((TextView) activity.findViewById(R.id.idbortEditText)).setText(text);
        activity.currentDialog.dismiss();
    }
}
