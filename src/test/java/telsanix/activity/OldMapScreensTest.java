/*
 * Creates two screens directly, since no other screen opens them. The first is the drivers map,
 * which should show one overlay item, at the other driver's latitude as the server records it. The
 * second is the order map, opened with the intent the app builds from an order-details answer.
 * Each test starts its own server. The other driver's connection is held as a socket and closed
 * before the server is stopped.
 */
package telsanix.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old screens nothing starts any more: the Yandex drivers map, the second order map (the Yandex offer screen: ViewOrderActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class OldMapScreensTest {
    private static final String IVAN = "+79001110001", SERGEY = "+79001110002";
    private StandInServer server;
    /**
     * The other driver's open connection, which is null in the test that makes none.
     */
    private Socket other;

    @After
    public void stop() throws Exception {
        // The socket is closed first, so the server does not stop while the client connection is
        // still open.
        if (other != null) {
            other.close();
        }
        StandIn.stop(server);
    }

    @Test
    public void theYandexDriversMapPollsTheCars() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        other = StandIn.otherDriver(server, SERGEY, "2222", "04:busy");
        MapInfoOrderActivity map = Robolectric.buildActivity(MapInfoOrderActivity.class).setup().get();
        // Half a second of idling lets the map's request for the cars go out and the answer come
        // back.
        StandIn.idle(500);
        // Only the other driver is on the map, so exactly one item is expected.
        assertEquals(1, map.overlayItems.size());
        synchronized (server.state) {
            assertEquals(server.state.driver(SERGEY).lat, map.overlayItems.get(0).getGeoPoint().getLat(), 1e-9);
        }
    }

    @Test
    public void theSecondOrderMapShowsTheServersOrder() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        // The second order map, started with an order's details as the server sends them.
        app.sendCommand("get_info_order:1003");
        Intent details1003 = null;
        for (int i = 0; i < 40 && details1003 == null; i++) {
            StandIn.idle(50);
            details1003 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // setClass sends the same extras to the order map, whichever screen the app itself
        // started.
        MapInfoListOrderActivityOSM2 map = Robolectric.buildActivity(MapInfoListOrderActivityOSM2.class,
                details1003.setClass(app, MapInfoListOrderActivityOSM2.class)).setup().get();
        String details = ((TextView) map.findViewById(R.id.info_order_description)).getText().toString();
        synchronized (server.state) {
            // The description text is the assertion message, so a failure shows what was shown.
            assertTrue(details, details.contains(server.state.orders.get("1003").from));
        }
        LinearLayout buttons = map.findViewById(R.id.buttonLayout);
        assertTrue(buttons.getChildCount() > 0);
    }
}
