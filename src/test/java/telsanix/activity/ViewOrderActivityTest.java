package telsanix.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Iterator;
import java.util.List;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old offer screen (Yandex map), started with the extras of the server's offer: its pickup on the map and in the text, its countdown and its accept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ViewOrderActivityTest extends OnlineTest {
    /** The screen's intent with the extras of the server's offer of order 1001. */
    private Intent offer() throws Exception {
        server.offer(PHONE, "1001");
        List<String> sent = server.sent(PHONE);
        String line = sent.stream().filter(each -> each.startsWith("offer:")).findFirst().get();
        JSONObject offer = new JSONObject(line.substring(6));
        Intent intent = new Intent(app, ViewOrderActivity.class);
        for (Iterator<String> keys = offer.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, offer.getString(key));
        }
        return intent;
    }

    @Test
    public void theOfferCountsDownOnItsRefuseButtonAndAcceptingMakesTheOrderCurrent() throws Exception {
        Intent intent = offer();
        ViewOrderActivity screen = Robolectric.buildActivity(ViewOrderActivity.class, intent).setup().get();
        synchronized (server.state) {
            State.Order o = server.state.orders.get("1001");
            assertEquals(o.fromLat, screen.overlay.getOverlayItems().get(0).getGeoPoint().getLat(), 1e-9);
            assertTrue(((TextView) screen.findViewById(R.id.tochka1)).getText().toString().contains(o.from));
        }
        Button accept = screen.findViewById(R.id.buttonBeru);
        Button refuse = screen.findViewById(R.id.buttonNeBeru);
        assertEquals("Принять", accept.getText().toString());
        StandIn.until(() -> !refuse.getText().toString().equals("Отказаться"), 5000);
        assertTrue(refuse.getText().toString(), refuse.getText().toString().matches("Отказаться \\(\\d+\\)"));

        accept.performClick();
        assertEquals("02:prinyat=1001", server.waitFor(PHONE, "02:", 5000));
        StandIn.until(() -> app.currentOrderId.equals("1001"), 5000);
        assertEquals("1001", app.currentOrderId);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTakeButtonIsSentOnceAsATake() throws Exception {
        Intent intent = offer().putExtra("textbutton1", "Взять:get&1001&1&500");
        ViewOrderActivity screen = Robolectric.buildActivity(ViewOrderActivity.class, intent).setup().get();
        screen.findViewById(R.id.buttonBeru).performClick();
        assertEquals("05:get;1001;1;500", server.waitFor(PHONE, "05:get", 5000));
        StandIn.idle(500);
        assertTrue(server.received(PHONE).toString(), server.received(PHONE).stream().noneMatch(each -> each.startsWith("02:get")));
    }
}
