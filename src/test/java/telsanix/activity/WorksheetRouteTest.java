package telsanix.activity;

import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current order's map: the route to the client is drawn, and with the navigator on, the turn hints are spoken. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetRouteTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    @Test
    public void theWayToTheClientIsDrawnAndTheNavigatorSpeaks() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        StandIn.service();

        // The driver accepts the server's offer of order 1001.
        server.offer(IVAN, "1001");
        ViewOrderActivityOSM offer = (ViewOrderActivityOSM) StandIn.next(5000);
        offer.findViewById(R.id.orders_offer_take).performClick();
        assertNotNull(server.waitFor(IVAN, "02:prinyat=1001", 5000));
        StandIn.idle(500);
        Worksheet worksheet = app.worksheet; // the main screen's order tab, shown with the order
        State.Order order;
        double lat, lon;
        synchronized (server.state) {
            order = server.state.orders.get("1001");
            lat = server.state.driver(IVAN).lat;
            lon = server.state.driver(IVAN).lon;
        }
        assertEquals(2, app.orderState);
        assertEquals(java.util.List.of(new GeoPoint(lat, lon), new GeoPoint(order.fromLat, order.fromLon)),
                worksheet.routePolyline.getActualPoints());

        // Navigator on; 40 m before the client the arrival is announced.
        worksheet.onContextItemSelected(new RoboMenuItem(13));
        StandIn.fix(order.fromLat - 40 / 111_130.0, order.fromLon, 5, worksheet);
        StandIn.idle(500);
        assertNotNull(worksheet.navPolyline);
        TextToSpeech tts = app.tts;
        assertNotNull(tts);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the phone's speech engine is ready
        String spoken = shadowOf(tts).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith(app.getLocalizedString(R.string.cherez) + " 40 метров"));
    }
}
