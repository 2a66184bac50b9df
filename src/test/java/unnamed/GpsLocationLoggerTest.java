package unnamed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.TrekSenderTest.PHONE;
import static unnamed.TrekSenderTest.fix;
import static unnamed.TrekSenderTest.waitUntil;

/** Position upload: the first fix and 04:online, then fixes throttled by count, distance and point interval; the manual point (the trip's line: TrekSenderTest). */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationLoggerTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            StandIn.stop(server);
        }
    }

    private List<String> positions() {
        List<String> lines = new ArrayList<>();
        for (String line : server.received(PHONE)) {
            if (line.startsWith("00;")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void theFirstFixIsSentAndTheDriverGoesOnline() throws Exception {
        server = StandIn.start();
        String at;
        synchronized (server.state) {
            at = "(" + server.state.driver(PHONE).lon + "," + server.state.driver(PHONE).lat + ")";
        }
        OsmandApplication app = StandIn.online(server, PHONE, "1111");
        assertEquals("04:online", server.waitFor(PHONE, "04:online", 5000));
        List<String> received = server.received(PHONE);
        int position = received.indexOf("00;" + at + ";0.0;0.0;{}");
        assertTrue(received.toString(), position > 0);
        assertEquals(position + 1, received.indexOf("04:online"));
        assertTrue(app.online);
        synchronized (server.state) {
            assertTrue(server.state.driver(PHONE).online);
        }
    }

    @Test
    public void laterFixesAreThrottledByCountDistanceAndPointInterval() throws Exception {
        server = StandIn.start();
        OsmandApplication app = TrekSenderTest.onlineWithService(server);
        // 111 m a fix: the check runs on every third fix, and the move from the last sent point is over minDistance.
        for (int n = 1; n <= 3; n++) {
            fix(app, 45.0355 + n * 0.001, 38.9753, n);
        }
        // 1 m a fix: nothing goes until pointInterval fixes have passed since the last send.
        for (int n = 4; n < 3 + app.pointInterval; n++) {
            fix(app, 45.0385 + (n - 3) * 0.00001, 38.9753, n);
        }
        StandIn.idle(300);
        assertEquals(2, positions().size());
        fix(app, 45.0386, 38.9753, 3 + app.pointInterval);
        assertTrue(waitUntil(() -> positions().size() == 3));
        assertTrue(positions().get(1).startsWith("00;(38.9753,45.0385);"));
        assertTrue(positions().get(2).startsWith("00;(38.9753,45.0386);"));
    }

    @Test
    public void theManualPointIsSentInsteadOfTheFixWithItsTime() throws Exception {
        server = StandIn.start();
        OsmandApplication app = TrekSenderTest.onlineWithService(server);
        // The driver marked where he stands on the map.
        app.manualPoint = new GeoPoint(45.05, 38.98);
        app.pointSetTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 10:30").getTime();
        for (int n = 1; n <= 3; n++) {
            fix(app, 45.0355 + n * 0.001, 38.9753, n);
        }
        assertTrue(waitUntil(() -> positions().size() == 2));
        assertEquals("00;(38.98,45.05);8.0;0.0;{\"timeYaTut\":\"20240501_103000\"}", positions().get(1));
        synchronized (server.state) {
            assertEquals(45.05, server.state.driver(PHONE).lat, 1e-9);
        }
    }
}
