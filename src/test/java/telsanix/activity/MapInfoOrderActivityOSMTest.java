/*
 * Tests the drivers map opened from the side menu. With one driver online and a second connected
 * as busy, the first overlay lists the free car and the second the busy one, placed at the
 * position the second driver reported. With no other cars both overlays stay empty. A map type
 * picked from the context menu is saved and applied, and screens opened later use it too.
 */
package telsanix.activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.net.Socket;

import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drivers map of the side menu: the company's cars from getBort.php, free and busy apart; the chosen map type. */
@RunWith(RobolectricTestRunner.class)
public class MapInfoOrderActivityOSMTest {
    private static final String IVAN = "+79001110001", SERGEY = "+79001110002";
    private StandInServer server;
    /**
     * The second driver's connection, closed after the test and before the server stops.
     */
    private Socket other;

    @After
    public void stop() throws Exception {
        if (other != null) {
            other.close();
        }
        if (server != null) {
            StandIn.stop(server);
        }
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<String> cars(MapInfoOrderActivityOSM map, int overlay) {
        // Overlay 0 holds the free cars and overlay 1 the busy ones; each item's title is returned
        // as shown on the map.
        ItemizedIconOverlay<OverlayItem> items = (ItemizedIconOverlay<OverlayItem>) map.mapView.getOverlays().get(overlay);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            titles.add(items.getItem(i).getTitle());
        }
        return titles;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theSideMenuMapShowsFreeAndBusyCars() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        // The second driver connects and sends "04:busy", so its car belongs in the busy overlay.
        other = StandIn.otherDriver(server, SERGEY, "2222", "04:busy");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.mapOnClick(null);
        MapInfoOrderActivityOSM map = (MapInfoOrderActivityOSM) StandIn.next(5000);
        StandIn.idle(500);
        assertEquals(java.util.List.of("101"), cars(map, 0));
        assertEquals(java.util.List.of("102"), cars(map, 1));
        OverlayItem busy = ((ItemizedIconOverlay<OverlayItem>) map.mapView.getOverlays().get(1)).getItem(0);
        synchronized (server.state) {
            assertEquals(server.state.driver(SERGEY).lat, busy.getPoint().getLatitude(), 1e-9);
            assertEquals(server.state.driver(SERGEY).lon, busy.getPoint().getLongitude(), 1e-9);
        }
    }

    @Test
    public void noCarsLeaveTheMapEmptyAndTheChosenMapTypeStays() throws Exception {
        server = StandIn.start();
        // Only a saved login is set up, with no driver online, so both overlays must come back
        // empty.
        StandIn.savedLogin(server, IVAN, "1111");
        ActivityController<MapInfoOrderActivityOSM> screen = Robolectric.buildActivity(MapInfoOrderActivityOSM.class).setup();
        MapInfoOrderActivityOSM map = screen.get();
        StandIn.idle(500);
        assertTrue(cars(map, 0).isEmpty());
        assertTrue(cars(map, 1).isEmpty());

        // Context item 3 picks the satellite type, which is stored in the mapType setting and set
        // as the tile source.
        map.onContextItemSelected(new RoboMenuItem(3));
        assertEquals("Google-Sat", map.app.getSetting("mapType"));
        assertEquals("Google-Sat", map.mapView.getTileProvider().getTileSource().name());
        // A fresh screen reads the saved setting, so the chosen type carries over.
        MapInfoOrderActivityOSM again = Robolectric.buildActivity(MapInfoOrderActivityOSM.class).setup().get();
        assertEquals("Google-Sat", again.mapView.getTileProvider().getTileSource().name());
    }
}
