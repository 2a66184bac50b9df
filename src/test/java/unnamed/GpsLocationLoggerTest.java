/*
 * Checks how the position logger throttles uploads, judged only by the position lines the server
 * receives from the phone. TrekSenderTest provides the online setup with the fare service and the
 * fix helper, which feeds the location manager and idles the main looper. The test feeds distant
 * fixes, then near ones, then counts the lines starting with "00;".
 */
package unnamed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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

/** Position upload: fixes throttled by count, distance and point interval (the first fix: SidemenuSampleActivityTest; the manual point: MapInfoListOrderActivityOSMTest; the trip's line: TrekSenderTest). */
@RunWith(RobolectricTestRunner.class)
public class GpsLocationLoggerTest {
    private StandInServer server;

    @After
    public void stop() {
        // server stays null if a test fails before StandIn.start().
        if (server != null) {
            StandIn.stop(server);
        }
    }

    private List<String> positions() {
        List<String> lines = new ArrayList<>();
        for (String line : server.received(PHONE)) {
            // Only lines starting with "00;" are position uploads; other traffic from the phone is
            // ignored.
            if (line.startsWith("00;")) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void laterFixesAreThrottledByCountDistanceAndPointInterval() throws Exception {
        server = StandIn.start();
        OsmandApplication app = TrekSenderTest.onlineWithService(server);
        // 111 m a fix: the check runs on every third fix, and the move from the last sent point is over minDistance.
        for (int n = 1; n <= 3; n++) {
            // 0.001 degrees of latitude is about 111 m, so fix 3, at 45.0385, is about 222 m from
            // fix 1.
            fix(app, 45.0355 + n * 0.001, 38.9753, n);
        }
        // 1 m a fix: nothing goes until pointInterval fixes have passed since the last send.
        for (int n = 4; n < 3 + app.pointInterval; n++) {
            fix(app, 45.0385 + (n - 3) * 0.00001, 38.9753, n);
        }
        StandIn.idle(300);
        // Two lines: the one sent before fix 3 and fix 3 itself; none of the 1 m fixes.
        assertEquals(2, positions().size());
        // This fix is pointInterval fixes after fix 3, so it is sent even though it barely moved.
        fix(app, 45.0386, 38.9753, 3 + app.pointInterval);
        assertTrue(StandIn.until(() -> positions().size() == 3, 5000));
        // Index 1 is fix 3 and index 2 is the last fix, each written as longitude then latitude.
        assertTrue(positions().get(1).startsWith("00;(38.9753,45.0385);"));
        assertTrue(positions().get(2).startsWith("00;(38.9753,45.0386);"));
    }
}
