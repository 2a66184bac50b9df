/*
 * Exercises the free-order list tab against the server's state. Each time filter must show the
 * same ids as the server's free orders of company 1. A price offer must send a set_price line.
 * Taking an order must make it current and drop it from the list. A second take while an order is
 * current must be refused by the app, with no request sent. The tall screen qualifier gives room
 * for the list rows that are tapped by position.
 */
package telsanix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeSet;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;

/** The free-order list tab: the server's free orders, take, time filters, price offer; taking refused while busy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersSquareActivity3Test extends OnlineTest {
    private OrdersSquareActivity3 list;

    @Before
    public void openList() throws Exception {
        // Created from the main activity's context. The idle afterwards lets the first list arrive
        // from the server.
        list = Robolectric.buildActivity(OrdersSquareActivity3.class, new Intent(app.mainActivity, OrdersSquareActivity3.class)).setup().get();
        StandIn.idle(100);
    }

    /** Taps the order's row and the item of the menu it opens. */
    private void row(String id, String item) {
        // The short idle lets a pending list update land before the row is looked up by id.
        StandIn.idle(50);
        for (int i = 0; i < list.orders.size(); i++) {
            if (list.orders.get(i).get("id_order").equals(id)) {
                ListView view = list.listView;
                // getChildAt counts from the first visible row, so the list position is shifted by
                // getFirstVisiblePosition. The menu item is chosen by its caption in upper case.
                view.performItemClick(view.getChildAt(i - view.getFirstVisiblePosition()), i, i);
                StandIn.choose(item.toUpperCase());
                return;
            }
        }
        throw new IllegalStateException("no order " + id + " in the list");
    }

    private TreeSet<String> ids() {
        TreeSet<String> ids = new TreeSet<>();
        for (int i = 0; i < list.orders.size(); i++) {
            ids.add(list.orders.get(i).get("id_order"));
        }
        return ids;
    }

    /** The driver's free orders by the server: all, or only those with (or without) a pre-order time. */
    private TreeSet<String> free(Boolean preorders) {
        TreeSet<String> ids = new TreeSet<>();
        synchronized (server.state) {
            for (State.Order o : server.state.orders.values()) {
                // A null filter takes every free order. Otherwise isEmpty() != preorders keeps
                // orders with a preorder time for true and orders without one for false.
                if (o.companyId.equals("1") && o.state.equals("free") && (preorders == null || o.preorder.isEmpty() != preorders)) {
                    ids.add(o.id);
                }
            }
        }
        return ids;
    }

    @Test
    public void filtersPriceOfferThenTakingMakesTheOrderCurrentAndIsRefusedWhileBusy() throws Exception {
        // radio2 should match the free orders without a preorder time and radio3 those with one.
        // radio1 then restores the full list for the steps below.
        list.findViewById(R.id.radio2).performClick();
        assertEquals(free(false), ids());
        list.findViewById(R.id.radio3).performClick();
        assertEquals(free(true), ids());
        list.findViewById(R.id.radio1).performClick();

        row("1001", app.getString(R.string.menu_offer_your_price));
        Dialog offer = list.dialog;
        // One tap on plus should raise the offer to 255. OK sends set_price with the order id, the
        // tariff name and that price.
        offer.findViewById(R.id.imagePlus).performClick();
        assertEquals("255", offer.<EditText>findViewById(R.id.nakrutka).getText().toString());
        offer.<Button>findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("05:set_price;1001;Такси Стандарт;255", server.waitFor(PHONE, "05:set_price", 5000));

        // Sending the offer leaves the order free, so the list still matches every free order.
        assertEquals(free(null), ids());
        row("1001", app.getString(R.string.menu_getcurrent));
        assertEquals("05:get;1001;Такси Стандарт;", server.waitFor(PHONE, "05:get;", 5000));
        // Waits until both the current order and the list have caught up with the server's answer.
        StandIn.until(() -> app.currentOrderId.equals("1001") && !ids().contains("1001"), 5000);
        assertEquals("1001", app.currentOrderId);
        // The taken order is no longer free on the server, so the list must equal the server's
        // remaining free orders.
        assertEquals(free(null), ids());

        row("1003", app.getString(R.string.menu_getcurrent));
        String busy = app.getString(R.string.to_take_orders_you_have_placed_in_the_status_ready);
        // With order 1001 current, taking 1003 must show the busy message.
        assertEquals(busy, StandIn.alert(busy, 5000));
        StandIn.idle(100);
        // Only the get for 1001 arrived, which shows that the refused take sent nothing.
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.startsWith("05:get;")).count());
    }

    @Test
    public void aClearedPriceStaysEmptyOnPlusAndMinus() throws Exception {
        row("1001", app.getString(R.string.menu_offer_your_price));
        EditText price = list.dialog.findViewById(R.id.nakrutka);
        price.performClick(); // the tap clears the field
        list.dialog.findViewById(R.id.imagePlus).performClick();
        list.dialog.findViewById(R.id.imageMinus).performClick();
        // Plus and minus on an emptied field leave it empty rather than counting from zero.
        assertEquals("", price.getText().toString());
    }
}
