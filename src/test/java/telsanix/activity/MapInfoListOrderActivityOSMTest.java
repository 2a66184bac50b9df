/*
 * Tests the map tab of the main screen with a logged-in driver. The markers must match the
 * company's free orders, pressing one must fetch and show its details, and the first details
 * button takes the order. A busy driver gets an alert instead of details. The manual car point is
 * set by a long press only when the company setting allows it, and the chosen stay time is saved.
 * Later position fixes carry the point to the server, and a point whose stay time has run out is
 * cleared when the screen opens.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.location.Location;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map tab: free orders as markers, an order's details with its actions, the manual car point. */
@RunWith(RobolectricTestRunner.class)
public class MapInfoListOrderActivityOSMTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** The main screen's map tab, chosen. */
    private static MapInfoListOrderActivityOSM openTab(OsmandApplication app) {
        app.mainActivity.selectTab("MapOrders");
        StandIn.idle(100);
        // The tab's activity is held by the main screen's local activity manager under the same
        // tag used to select it.
        return (MapInfoListOrderActivityOSM) app.mainActivity.getLocalActivityManager().getActivity("MapOrders");
    }

    /**
     * Markers carry their order id in the snippet; when no marker matches, the test fails with
     * that id named.
     */
    private static OverlayItem marker(MapInfoListOrderActivityOSM map, String orderId) {
        for (OverlayItem item : map.orderItems) {
            if (item.getSnippet().equals(orderId)) {
                return item;
            }
        }
        throw new IllegalStateException("no marker of order " + orderId);
    }

    @Test
    public void aMarkerShowsItsOrderWhoseTakeButtonTakesIt() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        MapInfoListOrderActivityOSM map = openTab(app);
        int free = 0;
        synchronized (server.state) {
            for (State.Order o : server.state.orders.values()) {
                // Counts the free orders of company "1", the only ones the tab is expected to
                // mark.
                free += o.companyId.equals("1") && o.state.equals("free") ? 1 : 0;
            }
        }
        assertEquals(free, map.orderItems.size());

        // The last argument, 0 here and 700 for the long presses below, separates a tap from a
        // long press.
        StandIn.press(map.mapView, marker(map, "1001").getPoint(), 20, 0);
        assertNotNull(server.waitFor(IVAN, "get_info_order2:1001:", 5000));
        StandIn.idle(300);
        String details = ((TextView) map.findViewById(R.id.info_order_description)).getText().toString();
        synchronized (server.state) {
            assertTrue(details, details.contains(server.state.orders.get("1001").from));
            assertTrue(details, details.contains(server.state.orders.get("1001").to));
        }
        LinearLayout buttons = map.findViewById(R.id.buttonLayout);
        // Two action buttons are shown; the first takes the order, sending "05:get;1001;", after
        // which the server records this driver's key on the order.
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        assertNotNull(server.waitFor(IVAN, "05:get;1001;", 5000));
        StandIn.idle(300);
        synchronized (server.state) {
            assertEquals(State.key(IVAN), server.state.orders.get("1001").driver);
        }
    }

    @Test
    public void aBusyDriverIsNotShownTheOrder() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        // Going busy first means the tab must refuse to show order details.
        app.mainActivity.buttonBusy(null);
        assertNotNull(server.waitFor(IVAN, "04:busy", 5000));
        StandIn.idle(300);
        MapInfoListOrderActivityOSM map = openTab(app);
        StandIn.press(map.mapView, marker(map, "1001").getPoint(), 20, 0);
        AlertDialog alert = StandIn.alert();
        assertEquals(app.getLocalizedString(R.string.to_view_orders_you_have_placed_in_the_status_ready),
                shadowOf(alert).getMessage().toString());
        // Waiting only 300 ms and getting nothing proves that no details request was sent.
        assertNull(server.waitFor(IVAN, "get_info_order2", 300));
    }

    @Test
    public void aLongPressSetsTheCarPointThatTheNextPositionsCarry() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        StandIn.service();
        MapInfoListOrderActivityOSM map = openTab(app);
        // Converted from screen pixels, so the point lies on the visible map.
        GeoPoint at = (GeoPoint) map.mapView.getProjection().fromPixels(100, 150);

        // Not allowed by the company: a long press changes nothing.
        app.saveSetting("allow_set_coord_manual", "0");
        // With allow_set_coord_manual set to "0", the long press must leave manualPoint null.
        StandIn.press(map.mapView, at, 0, 700);
        assertNull(app.manualPoint);

        app.saveSetting("allow_set_coord_manual", "1");
        StandIn.press(map.mapView, at, 0, 700);
        assertNotNull(app.manualPoint);
        assertEquals(at.getLatitude(), app.manualPoint.getLatitude(), 0.001);
        // Item 2 of the stay-time list is 5 minutes, saved as 300 seconds.
        shadowOf(StandIn.alert()).clickOnItem(2); // 5 min
        assertEquals("300", app.getSetting("timeYaTut"));

        // The car drives on; the positions it sends now carry the manual point.
        Location last = app.getLastLocation();
        // Two fixes move the car north by 0.001 and then 0.002 degrees, yet the sent positions
        // hold the manual point, written as (longitude,latitude).
        for (int i = 1; i <= 2; i++) {
            StandIn.fix(last.getLatitude() + i * 0.001, last.getLongitude(), 10);
        }
        assertNotNull(server.waitFor(IVAN, "00;(" + app.manualPoint.getLongitude() + "," + app.manualPoint.getLatitude() + ")", 5000));
        synchronized (server.state) {
            assertEquals(app.manualPoint.getLatitude(), server.state.driver(IVAN).lat, 1e-9);
        }
    }

    @Test
    public void theManualPointEndsWhenItsStayTimeIsOver() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.manualPoint = new GeoPoint(45.04, 38.98);
        app.saveSetting("timeYaTut", "600");
        // Set 2 minutes ago with a stay of 600 s: 120000 ms is less than 600000, so the point
        // survives and is drawn as the first point item.
        app.pointSetTime = System.currentTimeMillis() - 120_000;
        MapInfoListOrderActivityOSM map = Robolectric.buildActivity(MapInfoListOrderActivityOSM.class).setup().get();
        StandIn.idle(300);
        assertEquals(app.manualPoint, map.pointItems.get(0).getPoint());

        // Set 12 minutes ago with a 10-minute stay: the screen clears it at once.
        app.pointSetTime = System.currentTimeMillis() - 720_000;
        map = Robolectric.buildActivity(MapInfoListOrderActivityOSM.class).setup().get();
        StandIn.idle(500);
        // Expiry clears the point, removes its marker and empties the timeYaTut setting.
        assertNull(app.manualPoint);
        assertTrue(map.pointItems.isEmpty());
        assertEquals("", app.getSetting("timeYaTut"));
    }
}
