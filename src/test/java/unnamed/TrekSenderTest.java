/*
 * Tests a trip's position line and the track upload, and provides the PHONE, the online setup and
 * the fix helper that GpsLocationLoggerTest also uses. trip sends the commands the worksheet
 * buttons would, waiting for each screen change, until driverStatus is 4. The first test feeds
 * fixes and checks the position line's fields, then waits for the track to reach server.state.trek
 * and for trekDb to be empty. The second makes one post fail against a stopped server, then checks
 * that the kept row goes out with the next post.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A trip: the order's position line; its track, which the taximeter stores and TrekSender posts to insertTrek.php and clears; a failed post keeps it. */
@RunWith(RobolectricTestRunner.class)
public class TrekSenderTest {
    /**
     * Package-private, so other test classes log in with the same phone and read the server's
     * lines for it.
     */
    static final String PHONE = "+79001110001";
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            StandIn.stop(server);
        }
    }

    /** Online, with the fare service the main screen starts (the position logger reads its order state). */
    static OsmandApplication onlineWithService(StandInServer server) throws Exception {
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        // The position logger reads the fare service's order state, so the service must be running
        // before fixes are fed.
        StandIn.service();
        return app;
    }

    /** Online, on order 1001 with the client in the car. */
    private static OsmandApplication trip(StandInServer server) throws Exception {
        OsmandApplication app = onlineWithService(server);
        // The driver takes the order and works its buttons (the commands the worksheet's buttons send).
        app.sendCommand("05:get:1001");
        // Each command's effect is awaited through buttonsOnScreen before the next command is
        // sent.
        assertTrue(StandIn.until(() -> app.buttonsOnScreen.startsWith("На месте"), 5000));
        app.sendCommand("01:tochka gdu");
        assertTrue(StandIn.until(() -> app.buttonsOnScreen.startsWith("Клиент в машине"), 5000));
        app.sendCommand("01:klient v mashine na 1 tochke");
        // Status 4 is reached once the client-in-car command is taken.
        assertTrue(StandIn.until(() -> app.driverStatus == 4, 5000));
        return app;
    }

    /** A GPS fix; fixes n seconds apart pass the location manager's one-second interval. */
    static void fix(OsmandApplication app, double lat, double lon, int n) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(8);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Elapsed time is n × 2 s, so fix 3 is stamped 6 s; consecutive fixes are 2 s apart, over
        // the one-second minimum.
        fix.setElapsedRealtimeNanos(n * 2_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the fix to listeners before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> trekOrders() {
        List<String> orders = new ArrayList<>();
        synchronized (server.state) {
            for (String[] row : server.state.trek) {
                // Column 0 of each posted track row is the order number.
                orders.add(row[0]);
            }
        }
        return orders;
    }

    @Test
    public void onATripTheOrdersPositionLineGoesAndItsTrackIsPostedAndCleared() throws Exception {
        server = StandIn.start();
        OsmandApplication app = trip(server);
        // About 22 m in 0.5 s: a car in town; the third fix is over minDistance from the last sent point.
        for (int n = 1; n <= 3; n++) {
            // 0.0002 degrees is about 22 m, so fix 3, at 45.0366, is about 44 m from fix 1.
            fix(app, 45.036 + n * 0.0002, 38.976, n);
            StandIn.idle(500);
        }
        // 00;(lon,lat);speed;bearing;order;fare;elapsed;distance;waiting;intercity;{analytics}
        assertTrue(StandIn.until(() -> server.received(PHONE).stream().anyMatch(line -> line.startsWith("00;(38.976,45.0366);")), 5000));
        // Split on ";", the 11 fields of the format above; index 4 is the order.
        String[] line = server.received(PHONE).stream().filter(each -> each.startsWith("00;(38.976,45.0366);")).findFirst().get().split(";");
        assertEquals("1001", line[4]);
        assertEquals(11, line.length);

        // Done only when the server holds track rows and the local trekDb is empty, meaning they
        // were posted and then deleted.
        assertTrue(StandIn.until(() -> !trekOrders().isEmpty() && app.trekDb.queryAll().getCount() == 0, 5000));
        for (String order : trekOrders()) {
            assertEquals("1001", order);
        }
    }

    @Test
    public void aFailedPostKeepsTheTrackForTheNextOne() throws Exception {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // Stopped right after its login is saved, so the first post finds nothing listening and
        // fails.
        StandInServer gone = StandIn.start();
        StandIn.savedLogin(gone, PHONE, "1111");
        gone.stop();
        app.sendTrek("1001", "38.97,45.04", "3.0;25.0");
        StandIn.idle(500);
        // The failed post leaves its row in trekDb.
        assertEquals(1, app.trekDb.queryAll().getCount());

        server = StandIn.start();
        StandIn.savedLogin(server, PHONE, "1111");
        app.sendTrek("1001", "38.97,45.05", "3.0;30.0");
        // The next post sends both rows, the kept one first, then clears trekDb.
        assertTrue(StandIn.until(() -> trekOrders().size() == 2 && app.trekDb.queryAll().getCount() == 0, 5000));
        synchronized (server.state) {
            assertEquals("38.97,45.04", server.state.trek.get(0)[2]);
            assertEquals("38.97,45.05", server.state.trek.get(1)[2]);
        }
    }
}
