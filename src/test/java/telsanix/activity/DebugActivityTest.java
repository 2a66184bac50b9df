/*
 * Checks the debug log screen. A line written before the debug switch is on is dropped, and lines
 * written after it become rows with the newest first. The settings preference "debug_log" opens
 * the screen, and a context item empties it.
 */
package telsanix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The debug log: in debug mode the app's log lines are rows of table "debug", newest first; outside it nothing is kept; the settings open it. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private static List<String> rows(DebugActivity screen) {
        ListView list = screen.findViewById(R.id.listDebug);
        List<String> rows = new ArrayList<>();
        // A missing adapter counts as no rows, so an emptied log gives an empty list rather than a
        // failure.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.debugtext1)).getText() + ": " + ((TextView) row.findViewById(R.id.debugtext3)).getText());
        }
        return rows;
    }

    @Test
    public void theLogLinesOfDebugModeAreListedAndCleared() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        // Debug mode is still off here, so this line must not show among the rows.
        app.writeLog("not kept");
        StandIn.settings().putBoolean(app.getString(R.string.pr_debug), true).commit(); // the settings' switch
        app.writeLog("login refused: Неверный пароль");
        app.logException(new IllegalStateException("no GPS"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.settingsFragment.findPreference("debug_log").performClick();
        DebugActivity screen = (DebugActivity) StandIn.next(5000);
        // The exception, logged last, is listed first with type "error" and its toString; plain
        // lines get type "log".
        assertEquals(List.of("error: java.lang.IllegalStateException: no GPS", "log: login refused: Неверный пароль"), rows(screen));

        // A menu item with id -1 clears every row of the log.
        screen.onContextItemSelected(new RoboMenuItem(-1));
        assertEquals(List.of(), rows(screen));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
