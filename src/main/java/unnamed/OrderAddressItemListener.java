/*
 * Handles a tap on an address list item: it passes the row's shown description and the item's id
 * to CreateMostActivity, then closes the address screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.HashMap;

import telsanix.activity.CreateMostActivity;
import telsanix.spectehnika.OrderAdressActivity;

public final class OrderAddressItemListener
implements AdapterView.OnItemClickListener {
    public final OrderAdressActivity activity;
    public final ArrayList items;

    public OrderAddressItemListener(OrderAdressActivity orderAdressActivity, ArrayList arrayList) {
        this.activity = orderAdressActivity;
        this.items = arrayList;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long id) {
        try {
            TextView textView = view.findViewById(R.id.hystorytext3);
            String description = textView.getText().toString();
            Intent intent = new Intent(OrderAdressActivity.instance, CreateMostActivity.class);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("description");
            // Both extra keys end with the activity's direction, so a direction of 1 gives the
            // keys description1 and id1.
            stringBuilder.append(activity.direction);
            String key = stringBuilder.toString();
            intent.putExtra(key, description);
            // Position n indexes items, which must hold HashMaps with a String under "id" in the
            // same order as the list rows.
            intent.putExtra("id" + activity.direction, (String)((HashMap)items.get(n)).get("id"));
            OrderAdressActivity.instance.startActivity(intent);
            activity.finish();
        }
        catch (Exception e) {
            // Any exception thrown before finish, such as from a missing row view or a bad cast,
            // is logged and the screen stays open.
            activity.app.logException(e);
        }
    }
}
