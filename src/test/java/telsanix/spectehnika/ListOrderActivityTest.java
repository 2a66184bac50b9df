/*
 * Tests ListOrderActivity, the side menu's list of orders this driver created, against orders
 * planted straight into the test server's state. Each test seeds orders, opens the list through
 * the logged-in main screen, and builds fresh row views from the adapter to read statuses and
 * press buttons. Calls are checked through the intents Robolectric records, and cancelling through
 * the order's state and reason on the server. The last test checks that a recycled row view has
 * its cancel button visibility reset by the adapter.
 */
package telsanix.spectehnika;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The orders this driver created: the list from the server, calls, cancelling with or without a reason. */
@RunWith(RobolectricTestRunner.class)
public class ListOrderActivityTest {
    private static final String IVAN = "+79001110001", SERGEY = "+79001110002";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** An order the driver created earlier, in the given state (taken ones by Sergey). */
    private String created(String state) throws Exception {
        // The server picks the id; the arguments after the first are the stored order's own data,
        // with price 900.
        String id = server.addOrder("1", "Центр", "ул. Красная, 120", "ул. Северная, 300", 900);
        synchronized (server.state) {
            State.Order o = server.state.orders.get(id);
            o.owner = State.key(IVAN);
            o.state = state;
            // Only a taken order gets a driver; the others get an empty one.
            o.driver = state.equals("taken") ? State.key(SERGEY) : "";
        }
        return id;
    }

    /** The program started, then the side menu's list of created orders. */
    private ListOrderActivity open() throws Exception {
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        // Granted before the list opens so the call buttons may start the call intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.listOrderOnClick(null);
        return (ListOrderActivity) StandIn.next(5000);
    }

    private static View row(ListOrderActivity list, int i) {
        ListView view = list.findViewById(R.id.list);
        // Passing null as the old view makes the adapter build a new row each time, bound to item
        // i as it stands now, so a row read after a change shows the new data.
        return view.getAdapter().getView(i, null, view);
    }

    private static String status(ListOrderActivity list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.item3)).getText().toString();
    }

    private static String called() {
        // Takes the next started intent off the queue, so each check consumes exactly one call.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The part after the scheme, that is the dialled number.
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void theListCallsAndCancelsWithAReason() throws Exception {
        server = StandIn.start();
        String waiting = created("free");
        created("taken");
        ListOrderActivity list = open();
        OsmandApplication app = list.app;
        // Rows follow the creation order: the free order first, then the taken one, each with its
        // status text.
        assertEquals("Поиск машины", status(list, 0));
        assertEquals("Машина в пути", status(list, 1));
        // The menu entry shows how many created orders the list holds.
        assertEquals(app.getLocalizedString(R.string.created_order) + " (2)", app.mainActivity.listOrderTextView.getText().toString());

        row(list, 0).findViewById(R.id.callDisp).performClick();
        // The dispatcher button dials the phone_base setting.
        assertEquals(app.getSetting("phone_base"), called());
        Button driver = row(list, 1).findViewById(R.id.buttonTelVodit);
        assertTrue(driver.getText().toString(), driver.getText().toString().endsWith(SERGEY));
        driver.performClick();
        assertEquals(SERGEY, called());

        row(list, 0).findViewById(R.id.cancelOrder).performClick();
        // With several reasons the cancel alert is a list; item 1 is the reason expected on the
        // server.
        shadowOf(StandIn.alert()).clickOnItem(1);
        // Lets the cancel request reach the server and its answer come back.
        StandIn.idle(500);
        synchronized (server.state) {
            assertEquals("cancelled", server.state.orders.get(waiting).state);
            assertEquals("Долгое ожидание", server.state.orders.get(waiting).cancelReason);
        }
        assertNotNull(StandIn.dialog(app.getLocalizedString(R.string.order_cancel)));
        // The row built after the answer shows the cancelled status.
        assertEquals("Отменён", status(list, 0));
    }

    @Test
    public void oneReasonAsksYesOrNoAndADoneOrderCannotBeCancelled() throws Exception {
        server = StandIn.start();
        String waiting = created("free");
        created("done");
        ListOrderActivity list = open();
        // A done order's row hides its cancel button.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.cancelOrder).getVisibility());

        // With one reason set, the cancel alert becomes a yes/no question and the server gets an
        // empty reason.
        list.app.saveSetting("order_cancel_reason", "Передумал");
        row(list, 0).findViewById(R.id.cancelOrder).performClick();
        StandIn.alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle(500);
        synchronized (server.state) {
            assertEquals("cancelled", server.state.orders.get(waiting).state);
            assertEquals("", server.state.orders.get(waiting).cancelReason);
        }
    }

    @Test
    public void aRowReusedFromADoneOrderShowsTheCancelButtonAgain() throws Exception {
        server = StandIn.start();
        created("free");
        created("done");
        ListOrderActivity list = open();
        ListView view = list.findViewById(R.id.list);
        // Building row 1 (done) first gives a view whose cancel button is hidden.
        View reused = view.getAdapter().getView(1, null, view);
        assertEquals(View.GONE, reused.findViewById(R.id.cancelOrder).getVisibility());
        // Handing that view back for row 0 (free) must turn the button visible again; an adapter
        // that only ever hides it would leave it gone.
        assertEquals(View.VISIBLE, view.getAdapter().getView(0, reused, view).findViewById(R.id.cancelOrder).getVisibility());
    }
}
