/*
 * Tests OrderAdressActivity, a step-by-step address picker whose list the test server refills
 * after each choice. A typed fragment brings streets, a street brings houses, and for the from
 * point a house brings entrances. The last choice finishes the screen and saves the point as
 * URL-encoded JSON in tochka1 or tochka2, picked by the hu extra. Organisations found by name end
 * the choice at once and carry their own id.
 */
package telsanix.spectehnika;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old address screen of the special-equipment orders: street search, house, entrance, from the company server. */
@RunWith(RobolectricTestRunner.class)
public class OrderAdressActivityTest {
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /**
     * Each call starts a fresh server, so it is called once per test; the second screen in the
     * to-point test is built by hand for that reason.
     */
    private OrderAdressActivity open(String hu) {
        server = StandIn.start();
        StandIn.savedLogin(server, "+79001110001", "1111");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAdressActivity.class).putExtra("hu", hu);
        return Robolectric.buildActivity(OrderAdressActivity.class, intent).setup().get();
    }

    /** Taps the row of the list that shows this text; the server's next list is let in. */
    private static void choose(OrderAdressActivity screen, String text) {
        ListView list = screen.findViewById(R.id.AdresslistView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter and matched on their hystorytext3 text, so the
            // position found is the adapter's own.
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.hystorytext3)).getText().toString().equals(text)) {
                list.performItemClick(null, i, i);
                // The click sends a request; the pause lets the server's next list replace the
                // current one before the following choice.
                StandIn.idle(400);
                return;
            }
        }
        // A missing row means the server's list did not hold that text, so the test fails here,
        // naming the text it looked for.
        throw new IllegalStateException("no row " + text);
    }

    private static String point(String key, String field) throws Exception {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // optString gives "" for an absent field, so a missing podezd reads as empty rather than
        // failing.
        return URLDecoder.decode(new JSONObject(app.getSetting(key)).optString(field), StandardCharsets.UTF_8);
    }

    @Test
    public void streetHouseAndEntranceMakeTheFromPoint() throws Exception {
        OrderAdressActivity screen = open("1");
        assertEquals("Откуда", ((TextView) screen.findViewById(R.id.headerTextView)).getText().toString());
        screen.addressInput.setText("Крас");
        // Lets the search request for the typed fragment answer before rows are matched.
        StandIn.idle(400);
        choose(screen, "ул. Красная");
        choose(screen, "120");
        choose(screen, "Подъезд 2");
        assertTrue(screen.isFinishing());
        assertEquals("ул. Красная", point("tochka1", "street"));
        assertEquals("120", point("tochka1", "dom"));
        assertEquals("Подъезд 2", point("tochka1", "podezd"));
        // The city is not chosen on screen; it is filled from the company's data.
        assertEquals("Краснодар", point("tochka1", "city"));
    }

    @Test
    public void theToPointNeedsNoEntranceAndAnOrganisationIsTakenAtOnce() throws Exception {
        OrderAdressActivity screen = open("2");
        screen.addressInput.setText("Сев");
        StandIn.idle(400);
        choose(screen, "ул. Северная");
        choose(screen, "300");
        // For the to point the house is the last step, so the screen finishes without offering
        // entrances.
        assertTrue(screen.isFinishing());
        assertEquals("300", point("tochka2", "dom"));
        assertEquals("", point("tochka2", "podezd"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAdressActivity.class).putExtra("hu", "2");
        screen = Robolectric.buildActivity(OrderAdressActivity.class, intent).setup().get();
        screen.addressInput.setText("Вокзал");
        StandIn.idle(400);
        choose(screen, "Вокзал Краснодар-1");
        assertTrue(screen.isFinishing());
        assertEquals("Вокзал Краснодар-1", point("tochka2", "street"));
        // An organisation row saves its name as the street and its id under id_org.
        assertEquals("o2", point("tochka2", "id_org"));
    }
}
