/*
 * Puts the "name" value of the tapped row of activity.firmsList into the message field, with the
 * cursor at its end.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import telsanix.activity.MessageActivity;

/** A tapped template becomes the message text, ready to send or to edit. */
public final class MessageTemplateClickListener implements AdapterView.OnItemClickListener {
    public final MessageActivity activity;

    public MessageTemplateClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = activity.firmsList.get(position).get("name");
        activity.message_input.setText(text);
        // The selection at text.length() puts the cursor after the last character, so the driver
        // can go on typing.
        activity.message_input.setSelection(text.length());
    }
}
