/*
 * Checks the district board against the server's data for company 1 on a tall 360dp-wide screen.
 * openBoard builds a fresh board before each test. free() counts the server's free orders in a
 * district under the state lock, and count() reads the board's number for the same district, so
 * the two can be compared after each change. The test goes through a tap on an empty district, a
 * new order arriving, the queue and mute items of the context menu, and a tap that opens
 * OrdersSquareActivity.
 */
package telsanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The district board: the server's districts with their counts, the context menu (queue, mute), a tap opens the district's orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SquareActivityTest extends OnlineTest {
    private SquareActivity board;

    @Before
    public void openBoard() throws Exception {
        board = Robolectric.buildActivity(SquareActivity.class, new Intent(app.mainActivity, SquareActivity.class)).setup().get();
        // The idle gives the board time to receive the server's districts before the test reads
        // them.
        StandIn.idle(200);
    }

    /** The free orders of a district of company 1, as the server counts them. */
    private int free(String square) {
        synchronized (server.state) {
            int count = 0;
            for (State.Order o : server.state.orders.values()) {
                // An order counts only when all three hold: company 1, this district, and state
                // "free".
                count += o.companyId.equals("1") && o.square.equals(square) && o.state.equals("free") ? 1 : 0;
            }
            return count;
        }
    }

    private String count(String square) {
        // The value text is split on '/' and its first part kept; "3/5" gives "3".
        return board.valueViews.get(board.names.indexOf(square)).getText().toString().split("/")[0];
    }

    @Test
    public void districtsShowTheirCountsTheContextMenuAsksTheQueueAndMutesATapOpensTheOrders() throws Exception {
        synchronized (server.state) {
            // District names must follow the order in which the company's squares map yields its
            // keys.
            assertEquals(server.state.companies.get("1").squares.keySet().toString(), board.names.toString());
        }
        for (LinearLayout square : board.squareGroups) { // every column, margins included, fits the 360dp screen
            View cell = (View) square.getParent();
            // getRight is measured within the parent, so comparing it with the parent's width
            // checks that the cell ends inside it.
            assertTrue(cell.getRight() <= ((View) cell.getParent()).getWidth());
        }
        assertEquals(String.valueOf(free("Центр")), count("Центр"));
        assertEquals(0, free("ФМР"));
        board.squareGroups.get(board.names.indexOf("ФМР")).performClick(); // an empty district asks for nothing
        // Even the empty district's tap still sends a press_square line.
        assertNotNull(server.waitFor(PHONE, "press_square:", 5000));
        server.addOrder("1", "ФМР", "ул. Ставропольская, 5", "ул. Красная, 10", 200);
        // The test polls for up to 5000 ms until the board's count catches up with the server's
        // after addOrder.
        StandIn.until(() -> count("ФМР").equals(String.valueOf(free("ФМР"))), 5000);
        assertEquals(String.valueOf(free("ФМР")), count("ФМР"));

        board.squareGroups.get(board.names.indexOf("Мега")).performLongClick();
        StandIn.choose(app.getString(R.string.menu_show_queue));
        assertNotNull(server.waitFor(PHONE, "05:get_ochered=Мега", 5000));
        // The queue answer is found as an alert by the district's name, and its text is the
        // no-free-cars message.
        assertEquals("В районе «Мега» нет свободных машин", StandIn.alert("Мега", 5000));

        board.squareGroups.get(board.names.indexOf("Центр")).performLongClick();
        StandIn.choose(app.getString(R.string.menu_mute));
        // Mute state is kept as the strings "true" and "false", and the district's icon switches
        // to no_sound.
        assertEquals("true", app.getSquareMuteState("Центр"));
        assertEquals(R.drawable.no_sound, shadowOf(board.soundIcons.get(board.names.indexOf("Центр")).getDrawable()).getCreatedFromResId());
        board.squareGroups.get(board.names.indexOf("Центр")).performLongClick();
        StandIn.choose(app.getString(R.string.menu_unmute));
        assertEquals("false", app.getSquareMuteState("Центр"));

        board.squareGroups.get(board.names.indexOf("Центр")).performClick();
        assertNotNull(server.waitFor(PHONE, "getorders:Центр", 5000));
        // The press_square line carries the district's JSON with its name and current free count.
        assertTrue(server.received(PHONE).stream().anyMatch(line -> line.startsWith("press_square:") && line.contains("\"name\":\"Центр\"}")
                && line.contains("\"count\":" + free("Центр"))));
        // A 0 ms wait checks at once that no getorders line came for the empty district tapped
        // earlier.
        assertNull(server.waitFor(PHONE, "getorders:ФМР", 0));
        Activity orders = StandIn.next(5000);
        assertEquals(OrdersSquareActivity.class, orders.getClass());
        assertEquals("Центр", ((TextView) orders.findViewById(R.id.headerTextView)).getText().toString());
        assertEquals(free("Центр"), ((OrdersSquareActivity) orders).orders.size());
        // Going back from the order list sends press_back_square_bottom for the district and
        // closes the list.
        orders.onBackPressed();
        assertNotNull(server.waitFor(PHONE, "press_back_square_bottom:Центр", 5000));
        assertTrue(orders.isFinishing());
    }
}
