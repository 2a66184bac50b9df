package telsanix.driver;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import telsanix.stepper.CheckStoragePermissionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The restart (after a change of language): ProcessPhoenix, in its own process, starts the program at its launcher again. */
@RunWith(RobolectricTestRunner.class)
public class OsmandApplicationRestartTest {

    @Test
    public void theRestartOpensTheLauncherInANewTask() throws Exception {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.restart();
        Intent phoenix = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        // It kills the program's process from its own one.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, ProcessPhoenix.class), 0);
        assertNotEquals(app.getApplicationInfo().processName, info.processName);
        List<Intent> next = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        assertEquals(1, next.size());
        assertEquals(CheckStoragePermissionsActivity.class.getName(), next.get(0).getComponent().getClassName());
        assertTrue((next.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
