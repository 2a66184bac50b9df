/*
 * Feeds a list view with ChatMessage rows from the list it is given, which it holds by reference.
 * Changes to that list show once the adapter is notified. getView reuses recycled rows and sets
 * every view on each call.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;

/**
 * Rows of the client chat: the client's messages on the left under the sender's name, the
 * driver's own on the right with one tick when sent and two once the client has read them
 * (status "3").
 */
public final class MessageAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<ChatMessage> messages;

    public MessageAdapter(Context context, ArrayList<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every field below is set on each call, so nothing from the
        // row's previous message remains.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.screens_client_chat_item, parent, false);
        ChatMessage message = messages.get(position);
        ((LinearLayout) view).setGravity(message.own ? Gravity.END : Gravity.START);
        TextView name = view.findViewById(R.id.screens_chat_name);
        name.setText(message.name);
        // The sender's name is shown only on the client's messages; the status below only on own
        // ones.
        name.setVisibility(message.own ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.screens_chat_text)).setText(message.text);
        TextView status = view.findViewById(R.id.screens_chat_status);
        // Any status other than "3" shows a single tick.
        status.setText(message.status.equals("3") ? "✓✓" : "✓");
        status.setVisibility(message.own ? View.VISIBLE : View.GONE);
        return view;
    }
}
