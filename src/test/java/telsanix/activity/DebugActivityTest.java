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
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;

/** The debug log: in debug mode the app's log lines are rows of table "debug", newest first; outside it nothing is kept. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private static List<String> rows(DebugActivity screen) {
        ListView list = screen.findViewById(R.id.listDebug);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.debugtext1)).getText() + ": " + ((TextView) row.findViewById(R.id.debugtext3)).getText());
        }
        return rows;
    }

    @Test
    public void theLogLinesOfDebugModeAreListedAndCleared() {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.writeLog("not kept");
        app.saveSetting(app.getString(R.string.pr_debug), "true");
        app.writeLog("login refused: Неверный пароль");
        app.logException(new IllegalStateException("no GPS"));
        DebugActivity screen = Robolectric.buildActivity(DebugActivity.class, new Intent(app, DebugActivity.class)).setup().get();
        assertEquals(List.of("error: java.lang.IllegalStateException: no GPS", "log: login refused: Неверный пароль"), rows(screen));

        screen.onContextItemSelected(new RoboMenuItem(-1));
        assertEquals(List.of(), rows(screen));
    }
}
