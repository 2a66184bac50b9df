package sidemenu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import support.StandIn;
import telsanix.activity.SquareActivity;
import telsanix.driver.AdditionService;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its tabs, going online through the realtime channel, free and busy, the action menu. */
@RunWith(RobolectricTestRunner.class)
public class SidemenuSampleActivityTest {

    private static final String PHONE = "+79001110001";
    private final OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
    private StandInServer server;

    @After
    public void stopServer() {
        app.closeConnection();
        if (server != null) {
            server.stop();
        }
    }

    /** The main screen as the launcher opens it with a saved login; it connects and starts the service. */
    private SidemenuSampleActivity open() {
        server = StandIn.start();
        StandIn.savedLogin(server, PHONE, "1111");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SidemenuSampleActivity main = Robolectric.buildActivity(SidemenuSampleActivity.class, new Intent(app, SidemenuSampleActivity.class)).setup().get();
        StandIn.service();
        // Logged in once the server's status line (it follows the id and the settings) has come.
        for (int i = 0; i < 100 && app.gpsStatus.isEmpty(); i++) {
            StandIn.idle(50);
        }
        StandIn.idle(200);
        return main;
    }

    /** Connected, then the first GPS fix at the driver's district puts the driver on the line. */
    private SidemenuSampleActivity online() throws Exception {
        SidemenuSampleActivity main = open();
        StandIn.fix(45.0360, 38.9760);
        for (int i = 0; i < 100 && !app.online; i++) {
            StandIn.idle(50);
        }
        StandIn.idle(300);
        return main;
    }

    private static List<String> visibleTabs(SidemenuSampleActivity main) {
        List<String> tags = new ArrayList<>();
        TabWidget widget = main.tabHost.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++) {
            if (widget.getChildTabViewAt(i).getVisibility() == View.VISIBLE) {
                tags.add(main.tabIndexes.names() == null ? "" : tagAt(main, i));
            }
        }
        return tags;
    }

    private static String tagAt(SidemenuSampleActivity main, int index) {
        for (String tag : new String[]{"GPRS", "TabSquare", "ListOrders", "MapOrders", "myPredz"}) {
            if (main.tabIndexes.optInt(tag, -1) == index) {
                return tag;
            }
        }
        return "";
    }

    @Test
    public void mainScreenShowsTheTabsOfTheSettings() throws Exception {
        SidemenuSampleActivity main = open();
        assertEquals(List.of("TabSquare", "ListOrders", "MapOrders", "myPredz"), visibleTabs(main));
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(tab instanceof SquareActivity);
        assertEquals("101", app.idBort);
    }

    @Test
    public void firstFixPutsTheDriverOnTheLine() throws Exception {
        SidemenuSampleActivity main = online();
        AdditionService service = app.additionService;
        assertNotNull(service);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        List<String> lines = server.received(PHONE);
        assertTrue(lines.get(1), lines.get(1).startsWith("00;(38.976,45.036)"));
        assertEquals("04:online", lines.get(2));
        assertEquals("ГОТОВ", main.statusText.getText().toString());
        synchronized (server.state) {
            assertTrue(server.state.driver(PHONE).online);
        }
    }

    @Test
    public void switchSendsBusyThenFree() throws Exception {
        SidemenuSampleActivity main = online();
        main.switchButton.performClick();
        assertNotNull(app.statusColor + server.received(PHONE), server.waitFor(PHONE, "04:busy", 3000));
        StandIn.idle(500);
        assertEquals("ЗАНЯТ", main.statusText.getText().toString());
        main.switchButton.performClick();
        assertNotNull(server.waitFor(PHONE, "04:free", 3000));
        StandIn.idle(500);
        assertEquals("ГОТОВ", main.statusText.getText().toString());
    }
}
