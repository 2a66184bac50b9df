/*
 * Tests MapMyLocationChangeActivityOSM, the screen where an order's point is picked on an osmdroid
 * map. The server answers a tapped point with the company's nearest place, which the test works
 * out on its own from server state. The screen writes the point into the tochka1 or tochka2
 * setting, as the hu extra selects, and the form reads that setting when resumed. Without a GPS
 * fix the server's answer places the phone at the company's own coordinates, and a typed address
 * is only accepted once a point exists.
 */
package telsanix.spectehnika;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.activity.AdressActivity;
import telsanix.activity.HistoryActivity;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking the order's from/to point on the map: the server names the place, the form shows it. */
@RunWith(RobolectricTestRunner.class)
public class MapMyLocationChangeActivityOSMTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The street of the company's place nearest to a point, as the server knows it. */
    private String nearestStreet(IGeoPoint at) {
        // Mirrors the server's choice: a linear scan over company 1's places keeping the closest
        // by State.km; on a tie the strict comparison keeps the earlier place.
        synchronized (server.state) {
            State.Place near = null;
            for (State.Place p : server.state.companies.get("1").places) {
                // On the first place near is still null, so that place is taken before any
                // distance is compared.
                near = near == null || State.km(at.getLatitude(), at.getLongitude(), p.lat, p.lon)
                        < State.km(at.getLatitude(), at.getLongitude(), near.lat, near.lon) ? p : near;
            }
            return near.street;
        }
    }

    private static String decoded(String value) {
        // Settings keep point fields URL-encoded, so they are decoded as UTF-8 before comparing.
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    @Test
    public void thePointTappedOnTheMapBecomesTheOrdersFromPoint() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.createOrderOnClick(null);
        ActivityController<CreateOrderActivity> form = Robolectric.buildActivity(CreateOrderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        form.get().otkudaOnClick(null);
        MapMyLocationChangeActivityOSM pick = (MapMyLocationChangeActivityOSM) StandIn.next(5000);
        // Lets the company's cars load onto the map.
        StandIn.idle(300);
        // The company's cars (getBortJSON.php): this driver's car is on the map.
        @SuppressWarnings("unchecked")
        ItemizedIconOverlay<OverlayItem> cars = (ItemizedIconOverlay<OverlayItem>) pick.mapView.getOverlays().get(1);
        assertEquals("101", cars.getItem(0).getTitle());

        // Converts pixel (60, 60) of the map view into a map coordinate, so the tap and the
        // expected nearest place use the same point.
        IGeoPoint at = pick.mapView.getProjection().fromPixels(60, 60);
        StandIn.press(pick.mapView, at, 0, 0);
        StandIn.idle(300);
        String street = nearestStreet(at);
        // The search field shows the server's answer, which contains the nearest place's street.
        assertTrue(pick.searchField.getText().toString(), pick.searchField.getText().toString().contains(street));
        pick.findViewById(R.id.buttonMakeOrder).performClick();
        assertTrue(pick.isFinishing());
        String point = decoded(app.getJsonPref("tochka1").getString("textpoint"));
        // textpoint starts with the longitude, then the latitude; only the first six characters
        // are compared, since the stored text may round differently from the double's full string.
        assertTrue(point, point.startsWith("(" + String.valueOf(at.getLongitude()).substring(0, 6)));

        form.pause().resume();
        // The resumed form shows the street from the saved tochka1 point.
        assertEquals(street, ((TextView) form.get().findViewById(R.id.textViewOtkudaNiz)).getText().toString());
    }

    @Test
    public void withoutGpsTheServerPlacesTheCarAndATypedAddressNeedsAPoint() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // hu "2" makes the screen fill the to point, tochka2.
        Intent to = new Intent(app, MapMyLocationChangeActivityOSM.class).putExtra("hu", "2");
        MapMyLocationChangeActivityOSM pick = Robolectric.buildActivity(MapMyLocationChangeActivityOSM.class, to).setup().get();

        // A typed address without a point on the map is refused.
        pick.searchField.setText("ул. Северная, 300");
        pick.findViewById(R.id.buttonMakeOrder).performClick();
        assertEquals("Укажите точку на карте", shadowOf(StandIn.alert()).getMessage().toString());
        // The refused screen stays open so a point can still be tapped.
        assertFalse(pick.isFinishing());

        // Find me without a fix: the server tells where the phone is; that point becomes the "to" point.
        pick.onClickFindMe(null);
        // The find me request goes to the server, so the test waits for its answer.
        StandIn.idle(800);
        String point = decoded(app.getJsonPref("tochka2").getString("textpoint"));
        synchronized (server.state) {
            State.Company c = server.state.companies.get("1");
            // The point is written as "(lon,lat)" with the company's own coordinates.
            assertEquals("(" + c.lon + "," + c.lat + ")", point);
        }
        pick.searchField.setText("ул. Северная, 300");
        pick.findViewById(R.id.buttonMakeOrder).performClick();
        assertTrue(pick.isFinishing());
        // Confirming with a typed street keeps the server-given point beside it.
        assertEquals("ул. Северная, 300", decoded(app.getJsonPref("tochka2").getString("street")));
        assertEquals(point, decoded(app.getJsonPref("tochka2").getString("textpoint")));
    }

    @Test
    public void editAndHistoryOpenTheirScreens() {
        server = StandIn.start();
        StandIn.savedLogin(server, IVAN, "1111");
        // hu "1" selects the from point; the edit screen must receive the same value.
        Intent from = new Intent(RuntimeEnvironment.getApplication(), MapMyLocationChangeActivityOSM.class).putExtra("hu", "1");
        MapMyLocationChangeActivityOSM pick = Robolectric.buildActivity(MapMyLocationChangeActivityOSM.class, from).setup().get();
        pick.editOnClick(null);
        Intent edit = shadowOf(pick).getNextStartedActivity();
        assertEquals(AdressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("hu"));
        pick.historyOnClick(null);
        assertEquals(HistoryActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
        // After both calls the pick screen is finishing.
        assertTrue(pick.isFinishing());
    }
}
