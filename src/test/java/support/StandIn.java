package support;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import android.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in server on free loopback ports, the app pointed at it through its settings, the main looper run. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the server and sets the company directory's host and the Google base the app reads (server_host, google_base). */
    public static StandInServer start() {
        // The ports actually in use are always read back from httpPort and channelPort, never
        // assumed.
        StandInServer server = StandInServer.start(0, 0);
        settings().putString("server_host", "127.0.0.1:" + server.httpPort())
                .putString("google_base", "http://127.0.0.1:" + server.httpPort()).commit();
        return server;
    }

    /**
     * Ends a test's run: the app's channel, timers and GPS stop for good (nothing reconnects to a later test's server), the
     * company's sounds finish downloading (their thread would post into a later test), then the server.
     */
    public static void stop(StandInServer server) {
        ((telsanix.driver.OsmandApplication) RuntimeEnvironment.getApplication()).closeConnection();
        // Download threads are found by scanning all live threads. Each gets at most 10 seconds;
        // one still running after that is left alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof unnamed.SoundDownloader) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on, so the server still stops.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // The server stops only after the app's side has closed.
        server.stop();
    }

    /** A saved login of the stand-in's company "1", as the login form leaves it. */
    public static void savedLogin(StandInServer server, String phone, String password) {
        // serverjar and port give the realtime channel's address, and web_server gives the HTTP
        // one.
        settings().putString("login", phone).putString("password", password).putString("numfirm", "1")
                .putString("serverjar", "127.0.0.1").putString("port", String.valueOf(server.channelPort()))
                .putString("web_server", "127.0.0.1:" + server.httpPort()).commit();
    }

    public static SharedPreferences.Editor settings() {
        // Each call returns a new editor on the app's default preferences, so every chain must end
        // in commit to be saved.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Runs the main looper until the condition holds (up to ms of real time); tells whether it held. */
    public static boolean until(java.util.function.BooleanSupplier condition, long ms) {
        // The condition is checked before each idle, so one that already holds returns true
        // without running the looper. With ms 0, a false condition still gets one idle of about 50
        // ms before false is returned.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); idle(50)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    /** The message of the latest alert dialog, once it contains text (up to ms); else the message then shown. */
    public static String alert(String text, long ms) {
        // The wait's result is ignored: on timeout the caller gets whatever message is shown, or
        // an empty string, to compare.
        until(() -> alertMessage().contains(text), ms);
        return alertMessage();
    }

    private static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        // An empty string stands both for no dialog and for a dialog without a message, so
        // contains never sees null.
        return message == null ? "" : message.toString();
    }

    /** Taps the item with this title in the menu dialog on screen (a context menu or an item list). */
    public static void choose(String title) {
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // This needs a list dialog whose adapter items print, through String.valueOf, as their
        // titles.
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(items.getItem(i)));
        }
        // The first exact match wins; the error lists every title that was there.
        int item = titles.indexOf(title);
        if (item < 0) {
            throw new IllegalStateException("no menu item " + title + " in " + titles);
        }
        shadowOf(menu).clickOnItem(item);
        idle(50);
    }

    /** Runs the main looper for about ms milliseconds of real time, so that network threads can answer. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass moves the looper clock 50 ms and runs what is due, then sleeps 20 ms of
            // real time so that network threads can post. At least one pass always runs, so
            // idle(0) still idles once. The looper clock runs ahead of real time: idle(100) makes
            // at most about five passes, or roughly 250 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Creates and starts the service the app last asked to start, as Android does (null when it asked for none). */
    public static Service service() {
        // This takes the next queued start request, so each call handles a different one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // The service is built directly with no flags and start id 1, then returned after
            // onStartCommand.
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A GPS fix at the point, through the LocationManager, so that the app's own listeners get it. */
    public static void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the application's manager gets this fix; the overload with screens also reaches the
        // screens' own managers.
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the app starts an activity, then creates and shows that activity (null after ms). */
    public static Activity next(long ms) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass takes the next queued request; one without a component is consumed and
            // skipped.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // setup takes the screen through create, start, resume and visible before it
                    // is returned.
                    return Robolectric.buildActivity(screen, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            idle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The program started with a saved login, as the driver starts it: the main screen, logged in on the realtime channel. */
    public static telsanix.driver.OsmandApplication online(StandInServer server, String phone, String password) throws InterruptedException {
        savedLogin(server, phone, password);
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launch screen is built, so its checks already see them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(telsanix.stepper.CheckStoragePermissionsActivity.class, launch).setup();
        telsanix.driver.OsmandApplication osmand = (telsanix.driver.OsmandApplication) app;
        // For up to 10 seconds, each pass shows any screen the app started on its way to the main
        // screen, or idles. The loop stops once mainActivity is set and the channel is connected.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !(osmand.mainActivity != null && osmand.isConnected()); ) {
            if (next(50) == null) {
                idle(50);
            }
        }
        // A timeout of the loop above ends here: the server must have recorded this phone's login
        // line and the app must be connected, or this throws.
        if (server.waitFor(phone, "login:", 100) == null || !osmand.isConnected()) {
            throw new IllegalStateException("the main screen did not log in");
        }
        // The first GPS fix, where the stand-in has the driver: the app goes online.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        // Both coordinates are read under the state's lock, so they come from one reading of the
        // driver.
        synchronized (server.state) {
            fix.setLatitude(server.state.driver(phone).lat);
            fix.setLongitude(server.state.driver(phone).lon);
        }
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Up to 10 seconds for online; unlike login, a timeout here does not throw and the app is
        // returned as it is.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !osmand.online; ) {
            idle(50);
        }
        idle(200);
        return osmand;
    }

    /** Opens the main screen's action menu and taps the item with this title. */
    public static void actionMenu(String title) {
        sidemenu.SidemenuSampleActivity main = ((telsanix.driver.OsmandApplication) RuntimeEnvironment.getApplication()).mainActivity;
        // The index comes from the menu's own title list, and the click goes to the latest alert
        // dialog, so the menu must be that latest dialog.
        main.showMenu();
        int item = main.menuDialog.titles.indexOf(title);
        if (item < 0) {
            throw new IllegalStateException("no menu item " + title + " in " + main.menuDialog.titles);
        }
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(50);
    }

    /** The last showing dialog whose message starts with text (the app's other dialogs may show meanwhile), or null. */
    public static android.app.Dialog dialog(String text) {
        android.app.Dialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, and only the message view's text is matched; the last
            // match in the list wins.
            android.view.View message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message instanceof android.widget.TextView && ((android.widget.TextView) message).getText().toString().startsWith(text)) {
                found = dialog;
            }
        }
        return found;
    }

    /** Forgets the FileProvider roots an earlier test's app folders gave (the provider keeps them in a static cache). */
    public static void freshFileProvider() {
        try {
            // The field is private, so it is cleared by reflection; if it is renamed, this throws
            // instead of leaving old roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last shown alert dialog that is not a progress dialog (the main screen's "connecting" may show meanwhile). */
    public static android.app.AlertDialog alert() {
        android.app.AlertDialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // ProgressDialog is an AlertDialog subclass, so it has to be excluded explicitly.
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()) {
                found = (android.app.AlertDialog) dialog;
            }
        }
        return found;
    }

    /**
     * A finger on a map: drawn first (so its overlays know where their items are), pressed at the point, moved
     * up by dy pixels (a marker's icon stands above its point), held ms (a long press from 500 ms), lifted; the
     * main looper then runs past the double-tap wait, so a short press arrives as a single tap.
     */
    public static void press(org.osmdroid.views.MapView map, org.osmdroid.api.IGeoPoint at, int dy, long ms) {
        // The bitmap is at least 1×1 because createBitmap rejects a zero size, as an unlaid map
        // has.
        map.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, map.getWidth()),
                Math.max(1, map.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        // The point's pixel comes from the projection of that draw, and the touch lands dy pixels
        // above it.
        android.graphics.Point px = map.getProjection().toPixels(at, null);
        long down = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, px.x, px.y - dy, 0));
        idle(ms);
        // Both events share the down time as one gesture; the up event's later event time carries
        // the real hold.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, px.x, px.y - dy, 0));
        idle(400);
    }

    /**
     * A GPS fix two seconds (of the looper's clock) after the last one (the app listens for one a second at most),
     * given to the application's location manager and to those of the screens that listen themselves.
     */
    public static void fix(double lat, double lon, float speed, Activity... screens) {
        // The 2-second advance also moves SystemClock, so the elapsed time set below is 2 seconds
        // past the previous fix's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Each screen's manager gets the same Location object.
        for (Activity screen : screens) {
            shadowOf((android.location.LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        idle(100);
    }


    /** Another driver's app on the realtime channel: its login line, then these lines; it stays until the socket closes. */
    public static java.net.Socket otherDriver(StandInServer server, String phone, String password, String... lines) throws Exception {
        // A new socket on each call; the caller owns it and must close it.
        java.net.Socket socket = new java.net.Socket("127.0.0.1", server.channelPort());
        StringBuilder text = new StringBuilder("login:{\"phone\":\"" + phone + "\",\"pass\":\"" + standin.State.md5(password) + "\"}\n");
        for (String line : lines) {
            text.append(line).append('\n');
        }
        // The login and all lines go in one UTF-8 write, each ending in a newline.
        socket.getOutputStream().write(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
        // Waits up to 5 seconds for the last line, or for the login when there are none; the
        // result is ignored, so a missed line does not throw.
        server.waitFor(phone, lines.length > 0 ? lines[lines.length - 1] : "login:", 5000);
        return socket;
    }
}
