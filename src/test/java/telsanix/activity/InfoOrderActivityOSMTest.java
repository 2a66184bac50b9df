package telsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Order details: "see on the map" of the free-order list asks the server, its answer opens the details with the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class InfoOrderActivityOSMTest extends OnlineTest {
    private static String text(InfoOrderActivityOSM screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theServersDetailsShowTariffLengthAddressesAndOptions() throws Exception {
        OrdersSquareActivity3 list = Robolectric.buildActivity(OrdersSquareActivity3.class,
                new Intent(app.mainActivity, OrdersSquareActivity3.class)).setup().get();
        StandIn.idle(100);
        int row = 0;
        while (!list.orders.get(row).get("id_order").equals("1001")) {
            row++;
        }
        ListView view = list.listView;
        view.performItemClick(view.getChildAt(row - view.getFirstVisiblePosition()), row, row);
        StandIn.choose(app.getString(R.string.menu_see_on_map).toUpperCase());
        assertEquals("get_info_order3:1001:Такси Стандарт", server.waitFor(PHONE, "get_info_order", 5000));

        InfoOrderActivityOSM info = (InfoOrderActivityOSM) StandIn.next(5000);
        synchronized (server.state) {
            State.Order o = server.state.orders.get("1001");
            assertEquals("\u278a Краснодар, " + o.from + ", ", text(info, R.id.tochka1));
            assertEquals("\u278b Краснодар, " + o.to + ",", text(info, R.id.tochka2));
            assertEquals("\uD83D\uDCB0" + (int) o.price, text(info, R.id.price));
            assertEquals("\uD83D\uDCCF" + app.getString(R.string.length_order) + " "
                    + String.format(java.util.Locale.US, "%.1f км", State.km(o.fromLat, o.fromLon, o.toLat, o.toLon)), text(info, R.id.distance));
            assertEquals("✅" + o.options.getString(0) + "\n✅" + o.options.getString(1) + "\n", text(info, R.id.info_order_description));
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.mapview).getVisibility());
        assertEquals(2 + 1, info.overlayItems.size());

        shadowOf(info).clickMenuItem(222); // the map menu's satellite
        assertEquals("Google-Sat", info.mapView.getTileProvider().getTileSource().name());
    }
}
