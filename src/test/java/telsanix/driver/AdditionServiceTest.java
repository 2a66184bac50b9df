/*
 * Checks AdditionService's fare as driven GPS fixes add distance and standing time. Before each
 * test, except those named "positional", the driver goes online and boards order 1001. The tariff
 * is copied from company 1 in server state, and the expected fare is computed from its keys. The
 * checks cover app.priceS (the distance part), app.priceT (the standing part) and getCurrentPrice.
 * The tests cover the minimum, the boundary rate, intercity km, jam time, the overlay, a service
 * restart, and tariffs in both forms.
 */
package telsanix.driver;

import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import support.StandIn;
import telsanix.activity.OrderDrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background service's fare, counted from GPS fixes made here on the tariff the stand-in server sends for order
 * 1001 (read back from the server's state): the minimum, city and intercity km, the boundary rate, jams and a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class AdditionServiceTest {
    private OrderDrive drive;
    private OsmandApplication app;
    // The tariff is parsed from the server's text, so the test's put calls change only this copy.
    private JSONObject tariff;

    /** The driver online with the client of the order in the car: the taximeter counts. */
    private void boarded(String phone, String password, String order) throws Exception {
        drive = OrderDrive.online(phone, password);
        app = drive.app;
        synchronized (drive.server.state) {
            tariff = new JSONObject(drive.server.state.companies.get("1").tariff.toString());
        }
        // The order is taken first, then the client boards, and only then does the count start.
        drive.take(order).boarded();
    }

    @Before
    public void boarded() throws Exception {
        // The TestName rule supplies the running method's name; positional tests board a different
        // driver and order themselves.
        if (!name.getMethodName().startsWith("positional")) {
            boarded(OrderDrive.PHONE, "1111", "1001");
        }
    }

    @Rule
    public final TestName name = new TestName();

    @After
    public void stop() {
        drive.stop();
    }

    private double rate(String key) throws Exception {
        // getDouble throws on a missing key, which fails the test.
        return tariff.getDouble(key);
    }

    private double fare() {
        return app.getCurrentPrice(false, true);
    }

    @Test
    public void minimumCoversTheFirstKilometresThenTheCityRateThenTheSecondRatePastTheBoundary() throws Exception {
        // The expected minimum is minimalka plus podacha, and m_minimalka is the distance in
        // metres it covers.
        double minimum = rate("minimalka") + rate("podacha");
        double free = rate("m_minimalka");
        drive.drive(1500, 3);
        // The first 1500 m add nothing to priceS, so the fare is exactly the minimum.
        assertEquals(0, app.priceS, 0);
        assertEquals(minimum, fare(), 0);

        drive.drive(4500, 9);
        assertTrue(drive.service.distanceSumm > free);
        // Only metres past m_minimalka are charged, per km. With, say, 6000 m driven, 3000 m free
        // and rub_km 20, priceS = 3000 × 20 / 1000 = 60.
        assertEquals((drive.service.distanceSumm - free) * rate("rub_km") / 1000, app.priceS, 1e-6);

        // A stretch that ends past the boundary is counted at the second rate, as is all after it.
        double before = drive.service.distanceSumm;
        // Drives in 500 m steps until the total passes granica_tarifa, remembering the total
        // before the last step. The step that crosses the boundary is therefore charged wholly at
        // the second rate.
        while (drive.service.distanceSumm <= rate("granica_tarifa")) {
            before = drive.service.distanceSumm;
            drive.drive(500, 1);
        }
        drive.drive(1500, 3);
        // With, say, before 10000 m, free 3000 m, rub_km 20, 700 m past before and a second rate
        // of 15, the result is 7000 × 20 / 1000 + 700 × 15 / 1000 = 150.5.
        double expected = (before - free) * rate("rub_km") / 1000 + (drive.service.distanceSumm - before) * rate("rub_km_posle_granici") / 1000;
        assertEquals(expected, app.priceS, 1e-6);
        // The fare is the minimum plus the extra rounded to 6 places, then passed through
        // roundPrice.
        assertEquals(app.roundPrice(minimum + OsmandApplication.round(expected, 6)), fare(), 0);
        assertEquals(OsmandApplication.formatPrice(app.getCurrentPrice(true, false)), drive.worksheet.priceButton.getText().toString());

        // In the background the fare floats over other apps, when the company has the overlay and the driver allowed it.
        drive.server.companySetting("1", "overlay_enabled", "1");
        // The company setting reaches the app over the connection, so the test waits for it.
        drive.waitFor(() -> app.overlayEnabled);
        ShadowSettings.setCanDrawOverlays(true);
        drive.main.pause();
        // Five seconds of looper time after the pause give the service time to attach its overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(drive.service.overlayView.isAttachedToWindow());
        assertEquals(OsmandApplication.formatPrice(app.getCurrentPrice(true, false)), drive.service.priceText.getText().toString());
        // Resuming the main screen detaches the overlay again.
        drive.main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!drive.service.overlayView.isAttachedToWindow());
    }

    @Test
    public void kilometresBeyondTheCityBorderAreCountedAtTheIntercityRate() throws Exception {
        // This drive ends with cityZone 2, and the distance splits into in-city and intercity
        // metres that add up to the total.
        drive.drive(-12000, 24);
        assertEquals(2, app.cityZone);
        assertTrue(drive.service.distanceMg > 0);
        assertEquals(drive.service.distanceSumm, drive.service.distanceInCity + drive.service.distanceMg, 1e-6);
        // The free distance is subtracted only from the in-city part; intercity metres are charged
        // from the first one.
        double expected = (drive.service.distanceInCity - rate("m_minimalka")) * rate("rub_km") / 1000
                + drive.service.distanceMg * rate("rub_km_mejgorod1") / 1000;
        assertEquals(expected, app.priceS, 1e-6);
    }

    @Test
    public void standingStillIsChargedByTheHourAfterTheJamIntervalAndAtTheLowerRateAfterTheCap() throws Exception {
        drive.drive(1000, 2);
        double distance = drive.service.distanceSumm;
        // One 30 s fix at an hourly rate: for example, rub_chas 300 gives 300 / 3600 × 30 = 2.5.
        double jam = rate("rub_chas") / 3600 * 30;
        // Standing: a fix every 30 s, the position jittering by a few metres with no speed: no distance is counted.
        for (int waited = 0; waited <= rate("taxometr_time_probka"); waited += 30) {
            jitter();
        }
        assertEquals(0, app.priceT, 0);
        jitter();
        assertEquals(jam, app.priceT, 1e-9);
        // Only the one 30 s fix past the interval is counted, as 30000 ms.
        assertEquals(30000, drive.service.timeT);
        // Runs until priceT exceeds max_nakrutka_za_probki; after that, each 30 s is charged at
        // rub_chas_after_limit.
        while (app.priceT <= rate("max_nakrutka_za_probki")) {
            jitter();
        }
        double capped = app.priceT;
        jitter();
        jitter();
        assertEquals(capped + 2 * rate("rub_chas_after_limit") / 3600 * 30, app.priceT, 1e-9);
        // The 5 m jitters add no distance.
        assertEquals(distance, drive.service.distanceSumm, 1e-9);

        // Moving again ends the jam. The minimum's time is used up standing, so every km now counts.
        assertTrue(drive.service.timeSumm > rate("time_minimalka") * 1000);
        double charged = app.priceT;
        drive.drive(1000, 2);
        // Moving adds nothing to priceT.
        assertEquals(charged, app.priceT, 1e-9);
        // Only the metres driven since the stop are charged, with no free distance taken off.
        assertEquals((drive.service.distanceSumm - distance) * rate("rub_km") / 1000, app.priceS, 1e-6);
        assertEquals(app.roundPrice(rate("minimalka") + rate("podacha") + OsmandApplication.round(app.priceT + app.priceS, 6)), fare(), 0);
    }

    // Flips on each call, so the position swings back and forth around one point instead of
    // drifting.
    private boolean jittered;

    /** 30 s on, a fix 5 m off the last one and back, with no speed. */
    private void jitter() {
        drive.fix(jittered ? -5 : 5, 0, 30);
        jittered = !jittered;
    }

    @Test
    public void serviceStartedAgainRestoresTheRunningCountAndCountsOn() throws Exception {
        drive.drive(3000, 6);
        double distance = drive.service.distanceSumm;
        double priceS = app.priceS;
        long start = drive.service.timeStart;
        double fare = fare();

        // The system ends the service and starts it again; the new process knows nothing of the count.
        drive.serviceController.destroy();
        app.priceS = 0;
        app.curPrice = 0;
        app.tarifMinim = 0;
        app.podacha = 0;
        app.mfree = 0;
        // Creates the service again and delivers a start command with flags 0 and start id 1.
        AdditionService again = Robolectric.buildService(AdditionService.class, new Intent(app, AdditionService.class)).create().startCommand(0, 1).get();
        assertEquals(again, app.additionService);
        // The restored service is counting again, for order 1001, with its original start time and
        // distance.
        assertEquals(1, again.taxometrState);
        assertEquals(1001, again.orderId);
        assertEquals(start, again.timeStart);
        assertEquals(distance, again.distanceSumm, 1e-9);
        assertEquals(priceS, app.priceS, 1e-9);
        assertEquals(fare, fare(), 0);

        drive.service = again;
        drive.drive(1000, 2);
        // After the restart the count continues over the whole distance, minus the free part, not
        // from the restart point.
        assertEquals((again.distanceSumm - rate("m_minimalka")) * rate("rub_km") / 1000, app.priceS, 1e-6);
    }

    @Test
    public void positionalTariffIsReadWithTheSameMeaningAsTheJsonOne() throws Exception {
        // Driver 102's app reads the tariff in the positional form.
        boarded("+79001110002", "2222", "1003");
        // This driver was sent a tariff line that does not start with "tariff:{", so it was not in
        // JSON form.
        assertTrue(drive.server.sent("+79001110002").stream().anyMatch(line -> line.startsWith("tariff:") && !line.startsWith("tariff:{")));
        assertEquals(1003, drive.service.orderId);
        // Each positional field is read with the same value as the matching JSON key.
        assertEquals(rate("rub_km_posle_granici"), drive.service.tarifForKmPosle, 0);
        assertEquals(rate("granica_tarifa"), drive.service.granicaTarifa, 0);
        assertEquals(rate("taxometr_time_probka"), app.intervalProbki, 0);
        drive.drive(3000, 6);
        assertEquals((drive.service.distanceSumm - rate("m_minimalka")) * rate("rub_km") / 1000, app.priceS, 1e-6);
        assertEquals(app.roundPrice(rate("minimalka") + rate("podacha") + OsmandApplication.round(app.priceS, 6)), fare(), 0);
    }

    @Test
    public void decimalPointBRadiusAndFixedPriceOfAJsonTariffKeepTheirFractions() throws Exception {
        // put returns the same object, so the chain edits the test's copy and sends it as one
        // tariff line for order 1001.
        drive.server.send(OrderDrive.PHONE, "tariff:" + tariff.put("id_order", 1001).put("radius_ot_tochki_b", 0.25)
                .put("poinbx", 38.977).put("poinby", 45.04).put("fix_price2", 350.5));
        // fixPrice2 becoming non-zero shows the new tariff was applied.
        StandIn.until(() -> app.fixPrice2 != 0, 3000);
        // An exact match shows these fractional values were kept, not truncated.
        assertEquals(0.25, app.radiusOtTochkiB, 0);
        assertEquals(38.977, app.poinBX, 0);
        assertEquals(45.04, app.poinBY, 0);
        assertEquals(350.5, app.fixPrice2, 0);
    }
}
