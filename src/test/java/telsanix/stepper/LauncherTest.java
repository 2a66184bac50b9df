/*
 * Starts the app from its launch intent and follows where CheckStoragePermissionsActivity sends
 * the user for each set of location permission grants. Coarse location is asked first and
 * background location separately. A granted answer leads to the login form, and a denial leads to
 * RequestPermissionsNotificationActivity. Grants are set on the shadow application before launch,
 * and results are fed back by calling onRequestPermissionsResult directly.
 */
package telsanix.stepper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the permission gate opens the login form (also on a background-only grant), or the explanation screen when location is denied. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry points at the permission screen before
        // building that screen from the same intent.
        assertEquals(CheckStoragePermissionsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CheckStoragePermissionsActivity.class, intent).setup().get();
    }

    @Test
    public void grantedLocationWithoutSavedLoginOpensTheLoginForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity launcher = launch();
        // Waits up to 5000 ms for the next activity the launcher starts.
        Activity next = StandIn.next(5000);
        assertNotNull(next);
        assertEquals(LoginFormActivity.class, next.getClass());
        assertTrue(launcher.isFinishing());
        assertNotNull(next.findViewById(isqd.telsanix.R.id.phoneField));
    }

    @Test
    public void backgroundLocationGrantedAloneOpensTheLoginForm() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CheckStoragePermissionsActivity launcher = (CheckStoragePermissionsActivity) launch();
        // With fine and coarse already granted, the only permission left to ask for is background
        // location.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.ACCESS_BACKGROUND_LOCATION), List.of(asked));
        // Answers the request as granted; the launcher then moves on to the login form.
        launcher.onRequestPermissionsResult(2452, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginFormActivity.class, StandIn.next(5000).getClass());
    }

    @Test
    public void deniedLocationOpensTheExplanationScreen() {
        CheckStoragePermissionsActivity launcher = (CheckStoragePermissionsActivity) launch();
        launcher.onRequestPermissionsResult(2452,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                new int[]{-1, -1});
        Activity next = StandIn.next(5000);
        assertNotNull(next);
        assertEquals(RequestPermissionsNotificationActivity.class, next.getClass());
    }

    @Test
    public void freshStartAsksForCoarseLocationAlone() {
        // Android 11+ refuses coarse and background asked for together.
        CheckStoragePermissionsActivity launcher = (CheckStoragePermissionsActivity) launch();
        // Nothing is granted yet, so the first request holds coarse location only.
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION), List.of(shadowOf(launcher).getLastRequestedPermission().requestedPermissions));
    }
}
