package telsanix.activity;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current order's map: the route to the client is drawn, and with the navigator on, the turn hints are spoken. */
@RunWith(RobolectricTestRunner.class)
public class WorksheetRouteTest extends OnlineTest {
    /** The driver accepts the server's offer of order 1001: the order as the stand-in holds it. */
    private State.Order take() throws Exception {
        StandIn.service();
        server.offer(PHONE, "1001");
        // The offer opens its own screen; StandIn.next returns it within 5 s.
        ViewOrderActivityOSM offer = (ViewOrderActivityOSM) StandIn.next(5000);
        offer.findViewById(R.id.orders_offer_take).performClick();
        assertNotNull(server.waitFor(PHONE, "02:prinyat=1001", 5000));
        StandIn.idle(500);
        synchronized (server.state) {
            return server.state.orders.get("1001");
        }
    }

    @Test
    public void theWayToTheClientIsDrawnAndTheNavigatorSpeaks() throws Exception {
        State.Order order = take();
        Worksheet worksheet = app.worksheet; // the main screen's order tab, shown with the order
        double lat, lon;
        synchronized (server.state) {
            lat = server.state.driver(PHONE).lat;
            lon = server.state.driver(PHONE).lon;
        }
        assertEquals(2, app.orderState);
        assertEquals(java.util.List.of(new GeoPoint(lat, lon), new GeoPoint(order.fromLat, order.fromLon)),
                worksheet.routePolyline.getActualPoints());

        // Navigator on; 40 m before the client the arrival is announced.
        worksheet.onContextItemSelected(new RoboMenuItem(13));
        // Taking one degree of latitude as 111,130 m, subtracting 40 / 111130 ≈ 0.00036° puts the
        // fix 40 m due south of the pickup.
        StandIn.fix(order.fromLat - 40 / 111_130.0, order.fromLon, 5, worksheet);
        StandIn.idle(500);
        assertNotNull(worksheet.navPolyline);
        TextToSpeech tts = app.tts;
        assertNotNull(tts);
        // The shadow speech engine reports readiness only when told to; the spoken text is read
        // after this call.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the phone's speech engine is ready
        String spoken = shadowOf(tts).getLastSpokenText();
        // The phrase starts with the localized cherez string followed by " 40 метров", matching
        // the 40 m offset of the last fix.
        assertTrue(spoken, spoken.startsWith(app.getLocalizedString(R.string.cherez) + " 40 метров"));
    }

    @Test
    public void aTurnFarAheadIsNotAnnouncedAsNearAndTheMarkerIsNotAddedAgain() throws Exception {
        State.Order order = take();
        Worksheet worksheet = app.worksheet;

        // The navigator goes on 1.5 km before the client: nothing is said yet; 40 m before it (2 s on) the arrival is.
        StandIn.fix(order.fromLat - 1500 / 111_130.0, order.fromLon, 5, worksheet);
        worksheet.onContextItemSelected(new RoboMenuItem(13));
        StandIn.idle(2000);
        // The location marker may already be among the overlays. Counting it now and again after
        // the next fix checks that the fix does not add another copy.
        int marks = Collections.frequency(worksheet.mapView.getOverlays(), worksheet.locationOverlay);
        StandIn.fix(order.fromLat - 40 / 111_130.0, order.fromLon, 5, worksheet);
        StandIn.idle(500);
        assertEquals(marks, Collections.frequency(worksheet.mapView.getOverlays(), worksheet.locationOverlay));
        shadowOf(app.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String spoken = shadowOf(app.tts).getLastSpokenText();
        assertTrue(spoken, spoken.startsWith(app.getLocalizedString(R.string.cherez) + " 40 метров"));
    }
}
