/*
 * Makes the server offer orders to the driver and drives the offer screen's countdown with the
 * main looper's clock instead of real time. The first offer is left unanswered until commandTime
 * seconds pass; this sends a refusal and leaves no current order. The second offer is accepted
 * with the take button and becomes the current order.
 */
package telsanix.activity;

import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import isqd.telsanix.R;
import standin.State;
import support.OnlineTest;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order offer: the server offers an order, the screen counts down; unanswered it refuses, accepted the order is current. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ViewOrderActivityOSMTest extends OnlineTest {
    @Test
    public void anUnansweredOfferRefusesAtItsTimeAndAnAcceptedOneBecomesCurrent() throws Exception {
        server.offer(PHONE, "1003");
        ViewOrderActivityOSM offer = (ViewOrderActivityOSM) StandIn.next(5000);
        synchronized (server.state) {
            State.Order o = server.state.orders.get("1003");
            assertEquals(o.from + " → " + o.to, ((TextView) offer.findViewById(R.id.orders_offer_text)).getText().toString());
        }
        assertEquals("300", ((TextView) offer.findViewById(R.id.orders_offer_price)).getText().toString());
        // The clock first advances to one second before commandTime, and the offer stays open; the
        // next second reaches the limit. With a commandTime of 15, the steps are 14 s and then 15
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(offer.commandTime - 1));
        assertFalse(offer.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first 02: line after the timeout must be the refusal for 1003.
        assertEquals("02:otkaz=1003", server.waitFor(PHONE, "02:", 5000));
        assertTrue(offer.isFinishing());
        assertEquals("", app.currentOrderId);

        server.offer(PHONE, "1001");
        offer = (ViewOrderActivityOSM) StandIn.next(5000);
        Button take = offer.findViewById(R.id.orders_offer_take);
        assertEquals("Принять", take.getText().toString());
        take.performClick();
        assertEquals("02:prinyat=1001", server.waitFor(PHONE, "02:prinyat", 5000));
        StandIn.until(() -> app.currentOrderId.equals("1001"), 5000);
        assertEquals("1001", app.currentOrderId);
        assertTrue(offer.isFinishing());
        // viewOrderShown is false once the accepted offer closes.
        assertFalse(app.viewOrderShown);
    }
}
