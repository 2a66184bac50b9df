/*
 * Covers the go-home screen, which is opened from the action menu, against the test server. The
 * first test checks four things: OK without an area brings up a dialog; three map taps make a
 * triangle; OK sends that triangle as one command whose corner list matches the go_home_pol
 * setting; and the reopened screen shows the three corners again until cancel clears the setting
 * and the server's driver record. The second test checks that OK after cancel neither saves nor
 * resends the cancelled area. Server state is always read while holding its monitor.
 */
package telsanix.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import isqd.telsanix.R;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The go-home filter: a polygon drawn on the map goes to the server; cancel withdraws it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"telsanix", "unnamed", "sidemenu"})
public class goHomeActivityTest extends OrderDriveTest {
    // Reads the driver's goHome field under the same lock the tests take for every read of server
    // state.
    private String goHome() {
        synchronized (drive.server.state) {
            return drive.server.state.driver(OrderDrive.PHONE).goHome;
        }
    }

    @Test
    public void polygonDrawnOnTheMapIsSentAndCancelWithdrawsIt() throws Exception {
        StandIn.actionMenu(drive.app.getLocalizedString(R.string.go_home));
        goHomeActivity screen = drive.next(goHomeActivity.class);
        // Saving without a drawn area is refused.
        screen.findViewById(R.id.taxi_go_home_ok).performClick();
        // The refusal is a dialog whose message is the go_point string.
        assertEquals(drive.app.getLocalizedString(R.string.go_point), shadowOf(OrderDrive.dialog(android.app.AlertDialog.class)).getMessage().toString());

        // The test clicks imageButton6 first and then expects each tap to add exactly one corner.
        screen.findViewById(R.id.imageButton6).performClick();
        tap(screen, 40, 40);
        tap(screen, 200, 60);
        tap(screen, 120, 220);
        // Each tap idles 500 ms, so a tap is confirmed before the next one starts.
        assertEquals(3, screen.points.size());
        screen.findViewById(R.id.taxi_go_home_ok).performClick();
        // waitFor returns the first line from this phone that starts with the prefix, or null if
        // none comes within the time, as the second test relies on.
        String sent = drive.server.waitFor(OrderDrive.PHONE, "05;hochu_domoi_pol=(", 5000);
        // Builds the expected payload from the saved setting: each corner becomes (f1,f2), and
        // corners are joined by commas. Three corners give "(a,b),(c,d),(e,f)" inside the outer
        // parentheses.
        StringBuilder corners = new StringBuilder();
        JSONArray saved = new JSONArray(drive.app.getSetting("go_home_pol"));
        for (int i = 0; i < saved.length(); i++) {
            corners.append(i > 0 ? "," : "").append('(').append(saved.getJSONObject(i).getDouble("f1")).append(',')
                    .append(saved.getJSONObject(i).getDouble("f2")).append(')');
        }
        assertEquals("05;hochu_domoi_pol=(" + corners + ")", sent);
        assertEquals(3, saved.length());
        // f1 of a saved corner is the point's longitude, matched to within 1e-9.
        assertEquals(screen.points.get(1).getLongitude(), saved.getJSONObject(1).getDouble("f1"), 1e-9);
        // The server keeps only the part after '=', which is the parenthesised corner list; the
        // wait ends once the driver record holds exactly that.
        drive.waitFor(() -> goHome().equals(sent.substring(sent.indexOf('=') + 1)));
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());

        // Opened again, the screen shows the area sent; cancel withdraws it.
        StandIn.actionMenu(drive.app.getLocalizedString(R.string.go_home));
        // The reopened screen starts with the three saved corners, not an empty area.
        goHomeActivity again = drive.next(goHomeActivity.class);
        assertEquals(3, again.points.size());
        again.findViewById(R.id.taxi_go_home_cancel).performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05;nehochu_domoi", 5000));
        // Cancel leaves the setting as an empty string.
        assertEquals("", drive.app.getSetting("go_home_pol"));
        drive.waitFor(() -> goHome().isEmpty());
    }

    @Test
    public void okAfterCancelAsksForANewAreaAndDoesNotSendTheCancelledOne() throws Exception {
        StandIn.actionMenu(drive.app.getLocalizedString(R.string.go_home));
        goHomeActivity screen = drive.next(goHomeActivity.class);
        screen.findViewById(R.id.imageButton6).performClick();
        tap(screen, 40, 40);
        tap(screen, 200, 60);
        tap(screen, 120, 220);
        // Cancel comes before any OK, so the drawn corners were never sent, but the cancel command
        // still goes out.
        screen.findViewById(R.id.taxi_go_home_cancel).performClick();
        assertNotNull(drive.server.waitFor(OrderDrive.PHONE, "05;nehochu_domoi", 5000));
        // OK with no new area drawn: the cancelled one is neither saved nor sent.
        screen.findViewById(R.id.taxi_go_home_ok).performClick();
        assertEquals("", drive.app.getSetting("go_home_pol"));
        assertEquals(drive.app.getLocalizedString(R.string.go_point), shadowOf(OrderDrive.dialog(android.app.AlertDialog.class)).getMessage().toString());
        // Waiting a full second with no match shows that no area command was sent.
        assertNull(drive.server.waitFor(OrderDrive.PHONE, "05;hochu_domoi_pol", 1000));
    }

    /** A finger tap on the map at (x, y) pixels; the map confirms a single tap after the double-tap time. */
    private void tap(goHomeActivity screen, float x, float y) {
        // Down and up at the same point 50 ms apart form one tap; idling the main looper 500 ms
        // moves the clock past the double-tap time so the single tap is delivered.
        long now = SystemClock.uptimeMillis();
        screen.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
