/*
 * Drives the address picker against the server run by StandIn, after the driver has taken order
 * 1001 from an offer. Each picker is built with the extras the order tab passes. Typed text sends
 * a search, and the list shown must match what the server state finds for that text, read under
 * the state lock. Picking an organisation sends the choice and closes the picker. Picking a street
 * opens DomActivity, whose filtered houses must match the server's, and the chosen house becomes
 * the pickup. Backing out of a fresh picker sends a cancel.
 */
package telsanix.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Correcting the current order's address (from the order tab): an organisation, or a street and a house, or cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AdressActivityTest extends OnlineTest {
    @Before
    public void onAnOrder() throws Exception {
        // Setup must leave the app holding order 1001, because picker() reads app.currentOrderId
        // and from() reads that order in the server state.
        server.offer(PHONE, "1001");
        StandIn.next(5000).findViewById(R.id.orders_offer_take).performClick();
        // Taking the offer is answered asynchronously, so the id is polled before the assertion
        // fixes it.
        StandIn.until(() -> app.currentOrderId.equals("1001"), 5000);
        assertEquals("1001", app.currentOrderId);
    }

    /** The picker as the order tab opens it. */
    private AdressActivity picker() {
        // Each call builds and sets up a new activity, so every step of the test works on its own
        // picker instance.
        Intent intent = new Intent(app, AdressActivity.class).putExtra("hu", "driver").putExtra("idorder", app.currentOrderId);
        return Robolectric.buildActivity(AdressActivity.class, intent).setup().get();
    }

    /**
     * Reads only the rows the ListView has laid out (getChildCount), so rows not laid out are not
     * counted; the class's tall screen qualifier gives them room.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.hystorytext3)).getText().toString());
        }
        return texts;
    }

    /** Places of company 1 the server finds for a text. */
    private List<String> places(String text) {
        List<String> names = new ArrayList<>();
        synchronized (server.state) {
            for (State.Place p : server.state.companies.get("1").places) {
                // Matches name, city and object joined by spaces, ignoring case. A miss is added
                // as null and removed below, so the server's order is kept; e.g. "Вок" keeps each
                // place whose joined text contains "вок".
                names.add((p.name + " " + p.city + " " + p.object).toLowerCase().contains(text.toLowerCase()) ? p.name : null);
            }
        }
        names.removeIf(name -> name == null);
        return names;
    }

    private String from() {
        synchronized (server.state) {
            return server.state.orders.get("1001").from;
        }
    }

    @Test
    public void anOrganisationOrAStreetAndHouseBecomesThePickupOrTheDriverCancels() throws Exception {
        AdressActivity streets = picker();
        streets.addressInput.setText("Вок");
        assertEquals("search_address:Вок", server.waitFor(PHONE, "search_address:", 5000));
        // The lambda needs an effectively final variable, hence the copy of streets; the second
        // picker gets its own copy for the same reason.
        AdressActivity shown = streets;
        StandIn.until(() -> shown.listView != null && shown.listView.getChildCount() > 0, 5000);
        assertEquals(places("Вок"), texts(streets.listView));
        streets.listView.performItemClick(streets.listView.getChildAt(0), 0, 0);
        assertTrue(server.waitFor(PHONE, "05:2org=", 5000).startsWith("05:2org=o"));
        // The order tab's text starts with the pickup and an arrow, so this waits until the
        // server's new pickup has reached the screen.
        StandIn.until(() -> app.textOnScreen.startsWith(from() + " → "), 5000);
        assertTrue(streets.isFinishing());
        assertTrue(from(), app.textOnScreen.startsWith(from() + " → "));

        streets = picker();
        streets.addressInput.setText("Сев");
        AdressActivity second = streets;
        StandIn.until(() -> second.listView != null && second.listView.getChildCount() > 0, 5000);
        assertEquals(places("Сев"), texts(streets.listView));
        streets.listView.performItemClick(streets.listView.getChildAt(0), 0, 0);
        DomActivity houses = (DomActivity) StandIn.next(5000);
        // The house search carries the chosen street and its city as JSON.
        assertEquals("search_dom:{\"text_street\":\"ул. Северная\",\"text_city\":\"Краснодар\"}", server.waitFor(PHONE, "search_dom:", 5000));
        StandIn.until(() -> houses.domList != null, 5000);
        houses.searchView.setText("3");
        // A short idle lets the typed filter apply before the rows are read.
        StandIn.idle(50);
        List<String> numbers = texts((ListView) houses.findViewById(R.id.AdresslistView));
        synchronized (server.state) {
            List<String> expected = new ArrayList<>();
            for (State.Place p : server.state.companies.get("1").places) {
                // Collects the houses of every place named ул. Северная in server order, then
                // keeps those containing "3", the same filter that was typed.
                expected.addAll(p.name.equals("ул. Северная") ? p.houses : List.of());
            }
            expected.removeIf(house -> !house.contains("3"));
            assertEquals(expected, numbers);
        }
        ListView list = houses.findViewById(R.id.AdresslistView);
        // Picks the last filtered house; its number ends the address line sent and becomes the
        // pickup as "street, house".
        list.performItemClick(list.getChildAt(numbers.size() - 1), numbers.size() - 1, 0);
        assertEquals("05:2adres=Краснодарский край;Краснодар;ул. Северная;" + numbers.get(numbers.size() - 1),
                server.waitFor(PHONE, "05:2adres=", 5000));
        StandIn.until(() -> app.textOnScreen.startsWith("ул. Северная, "), 5000);
        assertEquals("ул. Северная, " + numbers.get(numbers.size() - 1), from());
        assertTrue(app.textOnScreen.startsWith(from() + " → "));

        // Leaving a picker without a choice must send a cancel for the current order.
        picker().onBackPressed();
        assertEquals("05:adres_cancel=1001", server.waitFor(PHONE, "05:adres_cancel=", 5000));
    }
}
