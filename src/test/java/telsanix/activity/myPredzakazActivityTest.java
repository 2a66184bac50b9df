/*
 * Takes pre-order 1002 from the third tab of the free-order list, then opens the my-pre-orders
 * screen and checks its first row against the server's order. The checks cover the pre-order time,
 * the price, and a direct call to the client's phone. The row menu is then tested: see-on-map asks
 * the server for the order's info and opens InfoOrderActivityOSM, and delete sends a del command.
 * After the delete the server frees the order, and the list is left empty with its empty view
 * showing.
 */
package telsanix.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My pre-orders: a pre-order taken from the list becomes a row with its time, price and the client's phone; the row menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class myPredzakazActivityTest extends OnlineTest {
    @Test
    public void aTakenPreOrderIsListedCalledShownOnTheMapAndDeleted() throws Exception {
        OrdersSquareActivity3 free = Robolectric.buildActivity(OrdersSquareActivity3.class,
                new Intent(app.mainActivity, OrdersSquareActivity3.class)).setup().get();
        StandIn.idle(100);
        // radio3 switches the list to the tab whose first row is pre-order 1002.
        free.findViewById(R.id.radio3).performClick();
        StandIn.idle(50);
        free.listView.performItemClick(free.listView.getChildAt(0), 0, 0);
        // The menu shows this caption upper-cased, so it is upper-cased here to match.
        StandIn.choose(app.getString(R.string.menu_getcurrent).toUpperCase());
        assertEquals("05:get;1002;Такси Стандарт;", server.waitFor(PHONE, "05:get;", 5000));
        // Taking the pre-order stores one row in the local pre-order table; the next screen lists
        // that row.
        StandIn.until(() -> app.getPredzTable().queryAll().getCount() == 1, 5000);

        myPredzakazActivity tab = Robolectric.buildActivity(myPredzakazActivity.class,
                new Intent(app.mainActivity, myPredzakazActivity.class)).setup().get();
        StandIn.idle(100);
        ListView list = tab.listView;
        // getChildAt(0) returns a row only once the list has laid out children; the tall-screen
        // qualifier leaves room for them.
        View row = list.getChildAt(0);
        synchronized (server.state) {
            State.Order o = server.state.orders.get("1002");
            assertEquals("reserved", o.state);
            assertEquals(o.preorder, ((TextView) row.findViewById(R.id.hystorytext2)).getText().toString());
            // The price column shows the price truncated to an int, so a price of 350.9 would show
            // as "350".
            assertEquals(String.valueOf((int) o.price), ((TextView) row.findViewById(R.id.hystorytext3)).getText().toString());
            // The permission is granted before the click; the next started activity is then an
            // ACTION_CALL intent to the client's number.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            row.findViewById(R.id.pozvonitButton).performClick();
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + o.clientPhone, call.getDataString());
        }

        // The item id comes from the adapter, so the click carries the row's own id.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        StandIn.choose(app.getString(R.string.menu_see_on_map));
        // Both this request and the delete below end in ":self".
        assertEquals("get_info_order3:1002:self", server.waitFor(PHONE, "get_info_order3", 5000));
        assertEquals(InfoOrderActivityOSM.class, StandIn.next(5000).getClass());

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        StandIn.choose(app.getString(R.string.menu_delcurrent));
        assertEquals("05:del:1002:self", server.waitFor(PHONE, "05:del:", 5000));
        synchronized (server.state) {
            // Deleting hands the order back to the server as "free".
            assertEquals("free", server.state.orders.get("1002").state);
        }
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyPredz).getVisibility());
    }
}
