/*
 * Checks the pre-order list screen against the server that OnlineTest provides. One pre-order is
 * reserved with a 05:get command. The list must then show exactly that order with its pre-order
 * time. Choosing menu item 2 from the row's context menu must send the same 05:get line a second
 * time. Every read of server.state happens inside a block synchronized on it.
 */
package telsanix.activity;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import isqd.telsanix.R;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old pre-order list: the driver's pre-orders from the stand-in, and taking one from its context menu. */
@RunWith(RobolectricTestRunner.class)
public class PredzakazActivityTest extends OnlineTest {
    @Test
    public void theDriversPreordersAreListedAndOneIsTaken() throws Exception {
        String preorder;
        synchronized (server.state) {
            // Picks the first order whose preorder field is not empty; get() throws if the server
            // holds none, which fails the test before any command is sent.
            preorder = server.state.orders.values().stream().filter(o -> !o.preorder.isEmpty()).findFirst().get().id;
        }
        // The driver reserves the pre-order (as from the order list); the stand-in confirms it with a preorder line.
        app.sendCommand("05:get:" + preorder);
        // A non-null waitFor means the server received the line within 5000 ms; the idle that
        // follows lets the reply reach the app before the screen is built.
        assertNotNull(server.waitFor(PHONE, "05:get:" + preorder, 5000));
        StandIn.idle(500);

        PredzakazActivity list = Robolectric.buildActivity(PredzakazActivity.class, new Intent(app, PredzakazActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.listPredz);
        // Exactly one row: only the reserved pre-order is listed.
        assertEquals(1, rows.getAdapter().getCount());
        // populateItems lays the list out, so getChildAt(0) returns a real row view instead of
        // null.
        shadowOf(rows).populateItems();
        View row = rows.getChildAt(0);
        synchronized (server.state) {
            // The row shows the pre-order's time (the table's first text column).
            assertEquals(server.state.orders.get(preorder).preorder, ((TextView) row.findViewById(R.id.hystorytext2)).getText().toString());
        }

        // Long press, "take as current".
        RoboMenuItem take = new RoboMenuItem(2) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // A bare RoboMenuItem has no menu info, so this override supplies row 0 and its
                // adapter id, as a long press on that row would.
                return new AdapterView.AdapterContextMenuInfo(row, 0, rows.getAdapter().getItemId(0));
            }
        };
        assertTrue(list.onContextItemSelected(take));
        StandIn.idle(300);
        // Two matching lines: the reservation sent above plus the one from the menu item, so the
        // item must resend 05:get for the same id.
        assertEquals(2, server.received(PHONE).stream().filter(line -> line.equals("05:get:" + preorder)).count());
    }
}
