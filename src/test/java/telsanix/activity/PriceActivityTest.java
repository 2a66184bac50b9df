/*
 * Drives order 1001 to its end through OrderDriveTest's drive helper and checks the total screen
 * against the server. finish() is the shared start: take, board, drive, press the finish tab,
 * confirm, then wait for PriceActivity. The first test checks the fare line sent to the server and
 * the commission charged after OK. The second uses the screen's extra buttons for moving money,
 * black-listing and the QR page. Balances are read under the server.state lock before and after
 * each action so the two can be compared.
 */
package telsanix.activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import isqd.telsanix.R;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finishing a trip: the fare goes to the server, the total screen shows the server's total and answers it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class PriceActivityTest extends OrderDriveTest {
    /** A trip of 3 km on order 1001, finished with the tab's button and confirmed: the total screen opens. */
    private PriceActivity finish() throws Exception {
        drive.take("1001").boarded();
        drive.drive(3000, 6);
        drive.press("Завершить");
        drive.answerDialog(true);
        return drive.next(PriceActivity.class);
    }

    private State.Driver driver() {
        return drive.server.state.driver(OrderDrive.PHONE);
    }

    @Test
    public void finishSendsTheFareAndOkAnswersTheServersTotal() throws Exception {
        PriceActivity total = finish();
        String payload = drive.server.waitFor(OrderDrive.PHONE, "01:taxometr tochka=", 5000);
        // The fare lies between the first '=' and the first ';' of the payload; '01:taxometr
        // tochka=250;S_=…' would yield '250'.
        String fare = payload.substring(payload.indexOf('=') + 1, payload.indexOf(';'));
        // The sent fare must equal the app's current price as formatPrice renders it.
        assertEquals(telsanix.driver.OsmandApplication.formatPrice(drive.app.getCurrentPrice(false, true)), fare);
        // The distance is sent rounded to a whole number with ';' on both sides, so a number that
        // merely begins with the same digits cannot match.
        assertTrue(payload, payload.contains(";S_=" + Math.round(drive.service.distanceSumm) + ";"));
        assertTrue(payload, payload.contains(";id_order=1001;"));
        double balance;
        synchronized (drive.server.state) {
            // The server stored the same string as the order's fare.
            assertEquals(fare, drive.server.state.orders.get("1001").fare);
            balance = driver().balance;
        }
        // The screen shows that fare, compared without surrounding whitespace.
        assertEquals(fare, total.priceView.getText().toString().trim());

        total.okButton.performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "02:next zakaz", 5000));
        // After OK, both the on-screen buttons and the captions must empty.
        drive.waitFor(() -> drive.app.buttonsOnScreen.isEmpty() && drive.captions().isEmpty());
        // With a fare of 250 and a commission of 10, the balance drops by round(25.0) = 25; the
        // 0.001 delta only absorbs floating-point error.
        synchronized (drive.server.state) {
            // The company's commission on the fare comes off the driver's balance.
            assertEquals(balance - Math.round(Double.parseDouble(fare) * drive.server.state.companies.get("1").commission / 100.0),
                    driver().balance, 0.001);
        }
        // No message is left pending in the app once the trip is closed.
        assertEquals("", drive.app.pendingMessage);
    }

    @Test
    public void totalScreenMovesMoneyBlackListsTheClientAndOpensTheQrPage() throws Exception {
        // The QR setting is switched on before the trip, so the total screen has it when it opens.
        drive.server.companySetting("1", "enable_button_driver_pay_qr", "1");
        PriceActivity total = finish();
        double balance;
        synchronized (drive.server.state) {
            balance = driver().balance;
        }
        // The sum typed into the dialog's EditText is confirmed and appears as the string "50" in
        // the JSON sent with the order id.
        total.findViewById(R.id.id_move_money).performClick();
        ((EditText) shadowOf(OrderDrive.dialog(android.app.AlertDialog.class)).getView()).setText("50");
        drive.answerDialog(true);
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "move_money:{\"sum\":\"50\",\"id_order\":\"1001\"}", 5000));
        // The balance changes asynchronously, so the test polls until it exactly equals the
        // earlier value minus 50.
        drive.waitFor(() -> {
            synchronized (drive.server.state) {
                return driver().balance == balance - 50;
            }
        });

        total.findViewById(R.id.id_add_client_to_black_list).performClick();
        drive.answerDialog(true);
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:black_list=1001", 5000));
        // Once the client is black-listed, its button is no longer shown.
        assertTrue(!OrderDrive.shown(total.findViewById(R.id.id_add_client_to_black_list)));

        total.findViewById(R.id.qr_pay).performClick();
        // The QR button starts WebViewActivityUrl, whose url extra carries this board's idBort.
        Intent page = shadowOf(drive.app).getNextStartedActivity();
        assertEquals(WebViewActivityUrl.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("bort_id=" + drive.app.idBort));
    }
}
