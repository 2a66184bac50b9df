/*
 * On click, copies the text typed in the activity's current dialog into the "comentText" setting
 * and into the commentEditText view, then closes the dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.spectehnika.CreateOrderActivity;

public final class CommentSaveClickListener implements View.OnClickListener {
    public final CreateOrderActivity activity;

    @Override
    public final void onClick(View view) {
        // currentDialog must be showing and contain editText1, or the lookup yields null and the
        // call fails.
        String text = ((EditText) this.activity.currentDialog.findViewById(R.id.editText1)).getText().toString();
        this.activity.app.saveSetting("comentText", text);
        ((TextView) this.activity.findViewById(R.id.commentEditText)).setText(text);
        this.activity.currentDialog.dismiss();
    }

    public CommentSaveClickListener(CreateOrderActivity createOrderActivity) {
        this.activity = createOrderActivity;
    }
}
