/*
 * Tests the orders screen of one district, reached as on a device: the district board is created,
 * its district group is tapped, and the screen the app opens on the server's answer is picked up.
 * Each test compares the screen's list with the server's own orders and with the lines the server
 * received from the driver. The cases covered are a take refused because another driver holds the
 * order, a take that makes an order current, the filters, a price bid, an error report, the timed
 * refresh, back, request deletion, and a cleared price field.
 */
package telsanix.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;
import unnamed.PriceEditSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The orders of one district, opened by the board on the server's answer: take, filters, bid, error report, back, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrdersSquareActivityTest extends OnlineTest {
    /** A tap on the district of the board: the screen the app opens on the server's answer. */
    private OrdersSquareActivity open(String square) {
        // A new board is created on every call, so each open starts from the board as the app
        // shows it.
        ActivityController<SquareActivity> board = Robolectric.buildActivity(SquareActivity.class,
                new Intent(app.mainActivity, SquareActivity.class)).setup();
        StandIn.idle(100);
        // The group is found by the district's position in names, so an unknown district gives
        // index -1 and get throws.
        board.get().squareGroups.get(board.get().names.indexOf(square)).performClick();
        // StandIn.next waits up to 5 s for the screen the app starts once the server answers.
        OrdersSquareActivity orders = (OrdersSquareActivity) StandIn.next(5000);
        board.pause(); // covered by the orders screen, as on a device
        return orders;
    }

    /** The row menu of the order. */
    static void row(OrdersSquareActivity screen, String id, String item) {
        StandIn.idle(50);
        for (int i = 0; i < screen.orders.size(); i++) {
            if (screen.orders.get(i).get("id_order").equals(id)) {
                ListView list = screen.listView;
                // The row's list position is shifted by the first visible position to find its
                // child view. The caption is passed on unchanged.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                StandIn.choose(item);
                return;
            }
        }
        throw new IllegalStateException("no order " + id);
    }

    /**
     * Keeps the list order, so a comparison with free checks the order as well as the ids.
     */
    static List<String> ids(OrdersSquareActivity screen) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < screen.orders.size(); i++) {
            ids.add(screen.orders.get(i).get("id_order"));
        }
        return ids;
    }

    /** Ids of the district's free orders, by the server; pre-orders only, or none of them. */
    private List<String> free(String square, boolean preorders) {
        List<String> ids = new ArrayList<>();
        synchronized (server.state) {
            for (State.Order o : server.state.orders.values()) {
                // The result is compared as a List, so the screen must list orders in the order of
                // the server's map. The test preorders == isEmpty() keeps either pre-orders only
                // or plain orders only.
                if (o.companyId.equals("1") && o.square.equals(square) && o.state.equals("free") && o.preorder.isEmpty() != preorders) {
                    ids.add(o.id);
                }
            }
        }
        return ids;
    }

    @Test
    public void aTakenOrderIsRefusedByTheServerAndAFreeOneBecomesCurrent() throws Exception {
        // The order is free when the screen opens and is assigned to another driver just before
        // the tap, so the take reaches a server that has already given it away.
        String taken = server.addOrder("1", "Центр", "ул. Красная, 10", "Вокзал", 180);
        OrdersSquareActivity screen = open("Центр");
        assertTrue(ids(screen).contains(taken));
        server.assign("+79001110002", taken);
        row(screen, taken, app.getString(R.string.menu_getcurrent));
        // The get line carries the order id, then the tariff name. The server's refusal shows an
        // alert naming the order and leaves no current order.
        assertTrue(server.waitFor(PHONE, "05:get;" + taken + ";", 5000).startsWith("05:get;" + taken + ";Такси Стандарт;"));
        assertEquals("Заказ " + taken + " уже взят другим водителем", StandIn.alert("уже взят", 5000));
        assertEquals("", app.currentOrderId);

        // A second screen is opened from a new board for the take that succeeds.
        screen = open("Центр");
        row(screen, "1001", app.getString(R.string.menu_getcurrent));
        assertNotNull(server.waitFor(PHONE, "05:get;1001;", 5000));
        StandIn.until(() -> app.currentOrderId.equals("1001"), 5000);
        // A successful take closes the district screen.
        assertTrue(screen.isFinishing());
        assertEquals("1001", app.currentOrderId);
        synchronized (server.state) {
            // The server records the order's driver under State.key of the phone.
            assertEquals(State.key(PHONE), server.state.orders.get("1001").driver);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void filtersBidErrorReportBackAndRefresh() throws Exception {
        server.companySetting("1", "refresh_order_in_square", "1");
        // The setting is changed on the server and the test waits until the app has received it,
        // so the screen opened next sees the value 1.
        StandIn.until(() -> app.getIntSetting("refresh_order_in_square") == 1, 5000);
        OrdersSquareActivity screen = open("Центр");
        for (int filter : new int[]{R.id.radio1, R.id.radio2, R.id.radio3}) { // each label whole on one line at 360dp
            // A line count of 1 shows that each filter label fits whole on one line at 360dp.
            assertEquals(1, screen.<RadioButton>findViewById(filter).getLineCount());
        }
        screen.findViewById(R.id.radio2).performClick();
        assertEquals(free("Центр", false), ids(screen));
        screen.findViewById(R.id.radio3).performClick();
        assertEquals(free("Центр", true), ids(screen));
        screen.findViewById(R.id.radio1).performClick();

        row(screen, "1001", app.getString(R.string.menu_offer_your_price));
        PriceEditSheet sheet = screen.passDialog;
        EditText price = sheet.getView().findViewById(R.id.nakrutka);
        // The sheet opens at 250. Minus steps down by 5 to 245, while at 3 it leaves the value
        // unchanged.
        assertEquals("250", price.getText().toString());
        sheet.getView().findViewById(R.id.imageMinus).performClick();
        assertEquals("245", price.getText().toString());
        price.setText("3");
        sheet.getView().findViewById(R.id.imageMinus).performClick();
        assertEquals("3", price.getText().toString());
        // A blank price is sent without producing a set_price line, as the single count below
        // shows.
        price.setText(" ");
        sheet.getView().findViewById(R.id.buttonSend).performClick();
        row(screen, "1001", app.getString(R.string.menu_offer_your_price));
        screen.passDialog.getView().<EditText>findViewById(R.id.nakrutka).setText("300");
        screen.passDialog.getView().findViewById(R.id.buttonSend).performClick();
        assertEquals("05:set_price;1001;Такси Стандарт;300", server.waitFor(PHONE, "05:set_price", 5000));
        assertEquals(1, server.received(PHONE).stream().filter(line -> line.startsWith("05:set_price")).count());
        synchronized (server.state) {
            // The server stores the bid in the order's bids map under "101".
            assertEquals("300", server.state.orders.get("1001").bids.get("101"));
        }

        row(screen, "1001", app.getString(R.string.menu_error_order));
        screen.commentDialog.<EditText>findViewById(R.id.comment).setText("Нет подъезда");
        screen.commentDialog.<Button>findViewById(R.id.dialogButtonOK).performClick();
        // The report goes out as allow_order_error_from_driver, followed by the order id and the
        // comment, separated by colons.
        assertEquals("05:allow_order_error_from_driver:1001:Нет подъезда", server.waitFor(PHONE, "05:allow_order_error", 5000));

        String added = server.addOrder("1", "Центр", "ул. Северная, 100", "ул. Красная, 1", 150);
        screen.refreshTask.run(); // its timer's 10 s
        OrdersSquareActivity refreshed = screen;
        // until returns whether the condition held within the time, so a refresh that never brings
        // the new order fails here.
        assertTrue(StandIn.until(() -> ids(refreshed).contains(added), 5000));

        // Back from the header sends press_back_square_up with the district name and closes the
        // screen.
        screen.backOnClick(screen.findViewById(R.id.headerLayout));
        assertNotNull(server.waitFor(PHONE, "press_back_square_up:Центр", 5000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingARequestUnderTheRequestsFilterDropsOnlyThatRequest() throws Exception {
        String request = server.addOrder("1", "Мост", "Краснодар", "Сочи", 3000);
        synchronized (server.state) {
            // The comment is set on the server before the screen opens, so the list receives the
            // order with it. Under radio12 this request should be the only row.
            server.state.orders.get(request).comment = "Заявка по системе Мост";
        }
        OrdersSquareActivity screen = open("Мост");
        screen.findViewById(R.id.radio12).performClick();
        assertEquals(List.of(request), ids(screen));
        row(screen, request, "Удалить заявку");
        // Deleting sends del_borts_mejgorod with the id and removes only that row.
        assertEquals("05:del_borts_mejgorod:" + request, server.waitFor(PHONE, "05:del_borts_mejgorod", 5000));
        assertEquals(List.of(), ids(screen));
        screen.findViewById(R.id.radio01).performClick();
        // Under radio01 only order 1004 remains.
        assertEquals(List.of("1004"), ids(screen));
        screen.onBackPressed(); // the next test's district opens anew
    }

    @Test
    public void aClearedPriceStaysEmptyOnMinusAndPlus() throws Exception {
        OrdersSquareActivity screen = open("Центр");
        row(screen, "1001", app.getString(R.string.menu_offer_your_price));
        EditText price = screen.passDialog.getView().findViewById(R.id.nakrutka);
        price.performClick(); // the tap clears the field
        screen.passDialog.getView().findViewById(R.id.imageMinus).performClick();
        screen.passDialog.getView().findViewById(R.id.imagePlus).performClick();
        // Minus then plus on an emptied field leave it empty, as in the list tab's test.
        assertEquals("", price.getText().toString());
        screen.onBackPressed(); // the next test's district opens anew
    }
}
