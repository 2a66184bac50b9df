/*
 * Checks the taximeter screen in two situations. In the first, a trip on order 1001 is running:
 * the screen shows its fare and distance, refuses to end the count itself, and its long press
 * sends SOS only after the company's hide_sos setting is 1. In the second,
 * show_taxometr_price_on_one_tab is on and a count starts without an order. Ending that count
 * sends taxometr_stop and opens the total screen. taxometrState reads 1 while counting and 0 after
 * the end.
 */
package telsanix.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import isqd.telsanix.R;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The taximeter screen: the running fare and distance, start and end of a count, SOS by a long press. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class TaxometrActivityTest extends OrderDriveTest {
    @Test
    public void priceButtonOpensTheRunningFareAndLongPressSendsSosOnlyWhenTheCompanyAllowsIt() throws Exception {
        drive.take("1001").boarded();
        drive.drive(2500, 5);
        drive.worksheet.priceButton.performClick();
        TaxometrActivity screen = drive.next(TaxometrActivity.class);
        // The screen's total text is polled until it equals the formatted getCurrentPrice(true,
        // false).
        String fare = OsmandApplication.formatPrice(drive.app.getCurrentPrice(true, false));
        drive.waitFor(() -> screen.priceTotalText.getText().toString().equals(fare));
        // The shown distance is distanceSumm divided by 1000 and rounded to 2 decimals.
        assertEquals(String.valueOf(OsmandApplication.round(drive.service.distanceSumm / 1000.0, 2)), screen.distanceKmText.getText().toString());

        // The count of an order ends with the order, not here.
        screen.findViewById(R.id.taxi_end_calculation).performClick();
        // Ending here only shows a toast asking to stop the order first, and the state stays 1.
        assertEquals(drive.app.getLocalizedString(R.string.first_stop_the_order), ShadowToast.getTextOfLatestToast());
        assertEquals(1, drive.service.taxometrState);

        // performLongClick returns false when nothing handles the press, so before hide_sos is 1
        // the long press does nothing.
        assertFalse(screen.findViewById(R.id.LinearLayoutTaxometr).performLongClick());
        drive.server.companySetting("1", "hide_sos", "1");
        drive.waitFor(() -> drive.app.getIntSetting("hide_sos") == 1);
        assertTrue(screen.findViewById(R.id.LinearLayoutTaxometr).performLongClick());
        // The SOS line carries coordinates after "xy=(".
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "03:sos;xy=(", 5000));
    }

    @Test
    public void rideWithoutAnOrderStartsOnTheServersTariffAndEndsOnTheTotalScreen() throws Exception {
        drive.server.companySetting("1", "show_taxometr_price_on_one_tab", "1");
        drive.waitFor(() -> drive.app.getIntSetting("show_taxometr_price_on_one_tab") == 1);
        TaxometrActivity screen = Robolectric.buildActivity(TaxometrActivity.class,
                new Intent(drive.app.worksheet, TaxometrActivity.class).putExtra("back", true)).setup().get();
        screen.startButton.performClick();
        // Start sends 01:start_working, and the state becomes 1 once the app processes it.
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "01:start_working", 5000));
        drive.waitFor(() -> drive.service.taxometrState == 1);
        drive.drive(3000, 6);
        // The fare is taken before the count ends; the total screen must show the same text.
        String fare = OsmandApplication.formatPrice(drive.app.getCurrentPrice(false, true));

        screen.findViewById(R.id.taxi_end_calculation).performClick();
        assertEquals(0, drive.service.taxometrState);
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05:taxometr_stop;", 5000));
        PriceActivity total = drive.next(PriceActivity.class);
        assertEquals(fare, total.priceView.getText().toString().trim());
        total.okButton.performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "02:next zakaz", 5000));
        // With no order, no 01:taxometr fare line follows within 100 ms.
        assertNull(drive.server.waitFor(OrderDrive.PHONE, "01:taxometr", 100));
    }
}
