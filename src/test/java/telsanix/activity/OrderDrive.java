/*
 * Brings the app from its launch screen to an online driver with a running background service. It
 * then offers the steps the order tests need: giving an order, tapping step buttons and menu
 * items, answering dialogs, and feeding GPS fixes. The constructor drives startup by creating each
 * activity the app starts until the main screen is connected. It then creates the requested
 * service, reads the driver's starting position from the server, and sends a first fix before
 * waiting for app.online. The fields lat and lon hold the last fix, so fix and drive always move
 * relative to it. Waits are measured in real time, because the app's clock is Robolectric's and
 * jumps when the looper idles.
 */
package telsanix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.AdditionService;
import telsanix.driver.OsmandApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the current-order jobs: the program started with a saved login of a stand-in driver (+79001110001),
 * online, with the background service and the current-order tab the main screen starts, and GPS fixes made here.
 * Test classes using it instrument the app's packages (@Config(instrumentedPackages)), so that the app's clock
 * (System.currentTimeMillis) is Robolectric's: a fix comes after the looper ran for the given seconds.
 */
public final class OrderDrive {
    public static final String PHONE = "+79001110001";
    /** Metres in a degree of latitude, as the app measures them (OsmandApplication.distance). */
    static final double METRES_PER_DEGREE = Math.toRadians(1) * 6371000.0;

    public final StandInServer server;
    /** The driver's phone. */
    public final String phone;
    public final OsmandApplication app;
    /**
     * Replaced by every call to startService, so tests that restart the service read the new
     * instance here.
     */
    public AdditionService service;
    public org.robolectric.android.controller.ServiceController<AdditionService> serviceController;
    /** The main screen as the program started it. */
    public org.robolectric.android.controller.ActivityController<?> main;
    /** The current-order tab, as the main screen's tab host runs it. */
    public Worksheet worksheet;
    /**
     * Starts at the driver's position on the server. Only fix changes it, and it only moves north
     * or south, since lon stays fixed.
     */
    public double lat;
    public double lon;

    private OrderDrive(StandInServer server, String phone, String password) throws Exception {
        this.server = server;
        this.phone = phone;
        Application application = RuntimeEnvironment.getApplication();
        StandIn.savedLogin(server, phone, password);
        // The location and call permissions are granted up front, so no permission request
        // interrupts the chain of startup screens.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CALL_PHONE);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Only the launch screen is created here. The screens it starts are created by the loop
        // below.
        Robolectric.buildActivity(telsanix.stepper.CheckStoragePermissionsActivity.class, launch).setup();
        app = (OsmandApplication) application;
        // Each pass creates the next started activity and keeps it in main if it is the side-menu
        // screen. The loop ends once the app has a main activity and a connection, or after 10 s
        // of real time.
        for (long end = realTime() + 10000; realTime() < end && !(app.mainActivity != null && app.isConnected()); ) {
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                org.robolectric.android.controller.ActivityController<?> screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                main = screen.get() instanceof sidemenu.SidemenuSampleActivity ? screen : main;
            }
            StandIn.idle(50);
        }
        // The loop above ends quietly on timeout, so the connection is checked here.
        if (!app.isConnected()) {
            throw new IllegalStateException("the main screen did not log in");
        }
        // The main screen starts the background service and holds the current-order tab.
        startService();
        worksheet = app.worksheet;
        synchronized (server.state) {
            lat = server.state.driver(phone).lat;
            lon = server.state.driver(phone).lon;
        }
        // The first fix is sent one looper second later, with the driver not moving. The wait that
        // follows allows up to 10 s for app.online.
        fix(0, 0, 1);
        for (long end = realTime() + 10000; realTime() < end && !app.online; ) {
            StandIn.idle(50);
        }
    }

    /** Creates the service the app asked Android to start, as Android does (also after the system killed it). */
    public void startService() {
        // getNextStartedService consumes the queued start intent, so each call takes the next one.
        // startCommand(0, 1) delivers it with start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        serviceController = Robolectric.buildService(AdditionService.class, started).create().startCommand(0, 1);
        service = serviceController.get();
    }

    /** The app online on a fresh stand-in server. */
    public static OrderDrive online() throws Exception {
        return online(PHONE, "1111");
    }

    public static OrderDrive online(String phone, String password) throws Exception {
        return new OrderDrive(StandIn.start(), phone, password);
    }

    /** The operator gives the driver an order; the tab shows it. */
    public OrderDrive take(String orderId) throws Exception {
        // The wait ends once the app has step buttons and a tab. The extra 100 ms lets the tab
        // draw before its buttons are read.
        server.give(phone, orderId);
        waitFor(() -> app.buttonsOnScreen.length() > 0 && app.worksheet != null);
        StandIn.idle(100);
        worksheet = app.worksheet;
        return this;
    }

    /** Taps the step button that shows this caption; the server's answer is let in. */
    public void press(String caption) {
        // The step buttons are this row's children. Each child is taken as a Button, and the
        // caption matches regardless of case.
        TableRow row = worksheet.findViewById(R.id.TableLayout_view);
        for (int i = 0; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            if (button.getText().toString().equalsIgnoreCase(caption)) {
                button.performClick();
                // 300 ms of idling lets the step's request reach the server and its reply reach
                // the tab before the caller checks.
                StandIn.idle(300);
                return;
            }
        }
        throw new IllegalStateException("no button " + caption + " in " + captions());
    }

    public String captions() {
        TableRow row = worksheet.findViewById(R.id.TableLayout_view);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Captions are joined with semicolons, so two buttons A and B give "A;B" in error
            // messages.
            text.append(i > 0 ? ";" : "").append(((Button) row.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** The client is in the car: arrived, boarded, and the taximeter counts on the server's tariff. */
    public OrderDrive boarded() {
        // Arrival comes first, then boarding. The wait ends once the service's taximeter state is
        // 1.
        press("На месте");
        press("Клиент в машине");
        waitFor(() -> service.taxometrState == 1);
        return this;
    }

    /** After the given seconds a GPS fix this many metres north of the last one, at this speed (m/s). */
    public void fix(double metres, double speed, int seconds) {
        // The looper runs for the given seconds first, so the fix's timestamps fall after that
        // gap. For example, 100 m at about 111195 m per degree adds about 0.0009 degrees of
        // latitude.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        lat += metres / METRES_PER_DEGREE;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        // The time comes from Robolectric's clock and the elapsed time from SystemClock, the same
        // clocks the instrumented app reads.
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling afterwards delivers the fix to the app's listeners before fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drives metres north (south when negative) in equal steps of 30 s at the speed that takes. */
    public void drive(double metres, int steps) {
        for (int i = 0; i < steps; i++) {
            // Each step covers metres/steps in 30 s, so 600 m in 4 steps is 150 m per step at 5
            // m/s. The speed uses the absolute distance, so driving south still gives a positive
            // speed. With 0 steps nothing happens.
            fix(metres / steps, Math.abs(metres) / steps / 30, 30);
        }
    }

    /** Opens the tab's order menu (its button) and taps the item with this title. */
    public void contextMenu(String title) {
        worksheet.findViewById(R.id.taxi_button_menu).performClick();
        // 50 ms of idling lets the menu dialog show before it is looked up.
        StandIn.idle(50);
        android.app.AlertDialog menu = dialog(android.app.AlertDialog.class);
        android.widget.ListView list = menu.getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is read as a MenuItem. Titles that do not match are collected for
            // the error message.
            String item = String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle());
            if (item.equalsIgnoreCase(title)) {
                shadowOf(menu).clickOnItem(i);
                StandIn.idle(300);
                return;
            }
            titles.append(item).append(';');
        }
        throw new IllegalStateException("no menu item " + title + " in " + titles);
    }

    /** The latest dialog of this kind the app showed; a progress dialog ("wait for the server") may have come after it. */
    public static <T extends android.app.Dialog> T dialog(Class<T> kind) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walking back from the newest shown dialog returns the latest match. Progress dialogs are
        // skipped, since they are AlertDialogs too.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i)) && !(shown.get(i) instanceof android.app.ProgressDialog)) {
                return kind.cast(shown.get(i));
            }
        }
        throw new IllegalStateException("no " + kind.getSimpleName() + " shown");
    }

    /** Answers the dialog on screen (yes or no) and lets the answer through. */
    public void answerDialog(boolean yes) {
        android.app.Dialog dialog = null;
        // Keeps the last shown alert of either the platform kind or the AppCompat kind, leaving
        // out progress dialogs.
        for (android.app.Dialog each : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            boolean alert = each instanceof androidx.appcompat.app.AlertDialog || each instanceof android.app.AlertDialog;
            dialog = alert && !(each instanceof android.app.ProgressDialog) ? each : dialog;
        }
        int which = yes ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE;
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        StandIn.idle(300);
    }

    /** Waits (the looper running) until the condition holds; fails after 10 s of real time. */
    public void waitFor(java.util.function.BooleanSupplier condition) {
        // The condition is checked before every 50 ms idle, so a condition that already holds
        // returns at once without idling.
        for (long end = realTime() + 10000; !condition.getAsBoolean(); ) {
            if (realTime() > end) {
                throw new IllegalStateException("timed out");
            }
            StandIn.idle(50);
        }
    }

    /** The activity the app starts next, created and shown. */
    public <T extends Activity> T next(Class<T> screen) {
        // StandIn.next is given 5000 to wait for the next started activity. Anything else,
        // including null, is reported in the exception text.
        Activity next = StandIn.next(5000);
        if (!screen.isInstance(next)) {
            throw new IllegalStateException("expected " + screen.getSimpleName() + ", got " + next);
        }
        return screen.cast(next);
    }

    /** The wall clock: System.currentTimeMillis() here is Robolectric's, since this package is instrumented. */
    public static long realTime() {
        // The host clock is used, so the looper's jumps from idleFor cannot end a 10 s wait early.
        return java.time.Instant.now().toEpochMilli();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public void stop() {
        StandIn.stop(server);
    }
}
