/*
 * Tests the chat with a client. The server state is edited so order 1001 is taken and linked both
 * ways with IVAN's record before login, and the chat is built with the order id the app stores
 * under id_order_tek. A client message is pushed from the server; the test then expects a status
 * report back, the row shown with the client's name, and the entry marked in the server state. The
 * driver's reply is sent and shown as an own row with its tick.
 */
package telsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The chat with the current order's client: the client's messages marked read, the driver's own sent. */
@RunWith(RobolectricTestRunner.class)
public class ChatClientActivityTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** Each row as the driver sees it: the sender's name (the client's rows), the text and the ticks (own rows). */
    private static List<String> rows(ChatClientActivity chat) {
        ListView list = chat.findViewById(R.id.messagePredz);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.screens_chat_name), status = row.findViewById(R.id.screens_chat_status);
            // Name and status are included only when visible, so a client row reads "name: text"
            // and an own row "text status", e.g. "Выхожу к вам ✓".
            rows.add((name.getVisibility() == View.VISIBLE ? name.getText() + ": " : "") + ((TextView) row.findViewById(R.id.screens_chat_text)).getText()
                    + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : ""));
        }
        return rows;
    }

    @Test
    public void theClientsMessageIsMarkedReadAndTheDriverAnswers() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            State.Order order = server.state.orders.get("1001");
            order.state = "taken";
            order.driver = State.key(IVAN);
            server.state.driver(IVAN).orderId = "1001";
        }
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        // As the worksheet's chat button opens it: the current order's id.
        Intent intent = new Intent(app.mainActivity, ChatClientActivity.class).putExtra("id_order", app.getSetting("id_order_tek"));
        ChatClientActivity chat = Robolectric.buildActivity(ChatClientActivity.class, intent).setup().get();
        server.clientSays("1001", "Я у второго подъезда");
        StandIn.idle(500);
        // Receiving the client's message must make the app report a status back to the server.
        assertNotNull(server.waitFor(IVAN, "chat_client_driver_status=", 5000));
        assertEquals(List.of("Клиент: Я у второго подъезда"), rows(chat));
        synchronized (server.state) {
            // The server stores "3" at index 7 of the client's entry after that report.
            assertEquals("3", server.state.orders.get("1001").clientChat.get(0).getString(7));
        }

        ((TextView) chat.findViewById(R.id.textMessage)).setText("Выхожу к вам");
        chat.findViewById(R.id.sendMessage).performClick();
        assertNotNull(server.waitFor(IVAN, "05 chat_client_driver=Выхожу к вам", 5000));
        StandIn.idle(500);
        // The reply is appended after the client's message, the reverse of the drivers' chat,
        // where the newest row comes first.
        assertEquals(List.of("Клиент: Я у второго подъезда", "Выхожу к вам ✓"), rows(chat));
    }
}
