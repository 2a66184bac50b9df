/*
 * Exercises the bonus shop opened from the side menu, with each test starting its own server and
 * logging in. Rows are read by building their views straight from the adapter. Taps are checked
 * through the AlertDialog they open, found by the start of its message, and buttons are pressed
 * with a brief idle of the main looper. The balance is checked both in the server state, under its
 * lock, and in the app.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bonus shop: the server's list, a purchase within the balance less min_balans, a cancel where the server allows it. */
@RunWith(RobolectricTestRunner.class)
public class BonusActivityTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The shop as the side menu's market button opens it. */
    private static BonusActivity openShop(OsmandApplication app) {
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.marketOnClick(null);
        return (BonusActivity) StandIn.next(5000);
    }

    private static String cell(BonusActivity shop, int row, int id) {
        ListView list = shop.findViewById(R.id.listBonus);
        // getView with a null convertView inflates a fresh row, so a cell can be read whether or
        // not the row is on screen.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row; the dialog it opens, found by the start of its message. */
    private static AlertDialog tap(BonusActivity shop, int row, String message) {
        ListView list = shop.findViewById(R.id.listBonus);
        // The click passes a null view; the row index serves as both position and id.
        list.performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) StandIn.dialog(message);
        // The assertion message names the expected text when no dialog with it is showing.
        assertNotNull(message, dialog);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The idle lets the click's handler and anything it posts run before the caller checks the
        // server.
        StandIn.idle(100);
    }

    private double balance() {
        synchronized (server.state) {
            return server.state.driver(IVAN).balance;
        }
    }

    @Test
    public void buyingABonusWithinTheBalance() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        BonusActivity shop = openShop(app);
        // The shop requests its list on opening, so the request is already there within 100 ms.
        assertNotNull(server.waitFor(IVAN, "05:shop", 100));
        assertEquals(3, ((ListView) shop.findViewById(R.id.listBonus)).getAdapter().getCount());
        assertEquals("Приоритет в очереди", cell(shop, 0, R.id.autotext1));
        assertEquals("1 день", cell(shop, 0, R.id.autotext3));

        press(tap(shop, 0, shop.getString(R.string.you_want_to_buy) + " Приоритет в очереди"), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(server.waitFor(IVAN, "05:shop=101", 5000));
        StandIn.idle(300);
        // The balance of 500 less the bought bonus's price gives 400, and the same value in the
        // app shows the new balance reached it.
        assertEquals(400, balance(), 0);
        assertEquals(400, app.balance, 0);
    }

    @Test
    public void aPurchaseOverTheBalanceIsRefusedAndOnlyACancellableBonusCanBeGivenUp() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            // Bonuses 101 and 102 are owned before login, so the shop opens with both already
            // bought.
            server.state.driver(IVAN).bonuses.put("101", "2030-01-01 00:00:00");
            server.state.driver(IVAN).bonuses.put("102", "2030-01-01 00:00:00");
        }
        OsmandApplication app = StandIn.online(server, IVAN, "1111");
        BonusActivity shop = openShop(app);
        // 1000 is more than the balance 500 less min_balans 100.
        tap(shop, 2, shop.getString(R.string.your_account_has_insufficient_funds));
        // The bought, non-cancellable bonus is offered for purchase again, never for cancelling.
        press(tap(shop, 1, shop.getString(R.string.you_want_to_buy)), AlertDialog.BUTTON_NEGATIVE);
        // The bought, cancellable one shows its end and can be given up.
        assertTrue(cell(shop, 0, R.id.autotext3).startsWith(shop.getString(R.string.will_end_in)));
        press(tap(shop, 0, shop.getString(R.string.otkaz_ot)), AlertDialog.BUTTON_POSITIVE);
        assertNotNull(server.waitFor(IVAN, "05:shop_del=101", 5000));
        StandIn.idle(300);
        // Cancelling 101 returns 100 to the balance of 500, giving 600, and no purchase request
        // was sent at any point in the test.
        assertEquals(600, balance(), 0);
        assertFalse(server.received(IVAN).stream().anyMatch(line -> line.startsWith("05:shop=")));
    }
}
