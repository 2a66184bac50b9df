/*
 * The whole app runs inside Robolectric's simulated Android in one JVM, talking to StandInServer
 * over loopback. The settings are committed before the launcher activity is built, because the app
 * reads them while it starts. A polling loop then plays the part of the system. On every turn it
 * advances the main looper, builds at most one newly started activity and one service, and feeds a
 * location at most once a second. The last activity built is the one captured at the end. The
 * server is stopped in finally, even when the app throws.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README), not a test: starts the stand-in server, points the app at it through the settings
 * the app reads, launches the manifest's LAUNCHER activity as Android does (the Application first), runs the main
 * looper and follows the screens and services the app opens, gives a GPS fix every second, then writes what the
 * screen shows to target/start-screen.png and its visible texts to target/start-screen.txt.
 * System properties: start.seconds (how long it runs, default 8) and start.login ("phone:password", a saved login of
 * the stand-in's company "1"). The stand-in takes free loopback ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    /**
     * Declared as a JUnit test so that the Robolectric runner supplies the Android environment. It
     * asserts nothing and passes unless something throws.
     */
    @Test
    public void start() throws Exception {
        // The app reaches both ports later through httpPort and channelPort.
        StandInServer server = StandInServer.start(0, 0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(app).edit();
            // server_host holds host and port without a scheme, while google_base holds a full
            // URL. Both point at the same HTTP port.
            settings.putString("server_host", "127.0.0.1:" + server.httpPort()).putString("google_base", "http://127.0.0.1:" + server.httpPort());
            // With no property, the split gives one empty element. "phone:" also gives one
            // element, and "a:b:c" gives three. In all of these cases the login block is skipped
            // and the app starts without a saved login.
            String[] login = System.getProperty("start.login", "").split(":");
            if (login.length == 2) {
                // The login is stored together with company "1" and that server's channel and web
                // addresses, so the saved credentials lead to this server.
                settings.putString("login", login[0]).putString("password", login[1]).putString("numfirm", "1")
                        .putString("serverjar", "127.0.0.1").putString("port", String.valueOf(server.channelPort()))
                        .putString("web_server", "127.0.0.1:" + server.httpPort());
            }
            // commit writes synchronously, so the values are in place before any activity is
            // built.
            settings.commit();
            // The driver has granted location access, as the launcher asks on a device.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

            // The component of the launch intent names the entry activity's class. That class is
            // loaded by name and built with the same intent, so its extras match a real launch.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup runs create, start, postCreate, resume and visible, as when the activity first
            // appears.
            Activity top = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Integer.getInteger parses start.seconds, so by default the loop runs 8 × 1000 = 8000
            // ms of wall time.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
            // Zero makes the first turn deliver a fix at once.
            long nextFix = 0;
            while (System.currentTimeMillis() < end) {
                // Runs the main looper's queued and delayed work for 100 ms of simulated time. The
                // sleep after it gives the app's own threads real time to work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                // Only one started activity is taken per turn; further starts wait for later
                // turns.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<?> screen = Class.forName(next.getComponent().getClassName());
                    if (Activity.class.isAssignableFrom(screen)) {
                        // The newly built activity becomes top, the screen that is written at the
                        // end, whether or not an earlier one is still in front.
                        top = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
                    }
                }
                // The services the app starts run, as Android runs them.
                Intent service = shadowOf(app).getNextStartedService();
                if (service != null && service.getComponent() != null) {
                    Class<?> type = Class.forName(service.getComponent().getClassName());
                    if (Service.class.isAssignableFrom(type)) {
                        // Every service is created and given start id 1 with no flags.
                        Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
                    }
                }
                // The GPS gives a fix every second: the car stands at the centre of the company's city.
                if (System.currentTimeMillis() >= nextFix) {
                    // The next fix is scheduled from now, so fixes come about once per second of
                    // wall time, not of looper time.
                    nextFix = System.currentTimeMillis() + 1000;
                    Location fix = new Location(LocationManager.GPS_PROVIDER);
                    // server.state is shared with the server's threads, so it is read under its
                    // lock.
                    synchronized (server.state) {
                        fix.setLatitude(server.state.companies.get("1").lat);
                        fix.setLongitude(server.state.companies.get("1").lon);
                    }
                    // A 5 m accuracy and the current time make the fix both precise and recent.
                    fix.setAccuracy(5);
                    fix.setTime(System.currentTimeMillis());
                    // simulateLocation hands the fix to the listeners registered with the location
                    // manager.
                    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                }
            }
            write(top);
        } finally {
            // Stopping in finally frees the server's ports even when the app fails.
            server.stop();
        }
    }

    /** The activity's window, with a showing dialog drawn over it, as a PNG, and the texts a person can read. */
    private static void write(Activity top) throws Exception {
        View screen = top.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1 px, because createBitmap rejects a zero size,
        // which a window that was never laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first keeps transparent parts of the window from staying transparent
        // in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        List<String> texts = new ArrayList<>();
        texts.add("screen: " + top.getClass().getName());
        collect(screen, texts);
        // Only the latest dialog is drawn and read; earlier dialogs that are still showing are
        // left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.save();
            // The dialog is centred over the screen. For example, on a 720 px wide screen a 600 px
            // wide dialog is shifted (720 − 600) / 2 = 60 px.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            texts.add("dialog:");
            collect(window, texts);
        }
        File dir = new File("target");
        // mkdirs returns false when the folder already exists. If the folder cannot be made, the
        // write below throws.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "start-screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The lines are joined with newlines, a final newline is added, and the text is encoded as
        // UTF-8 so that non-ASCII texts survive.
        Files.write(new File(dir, "start-screen.txt").toPath(), String.join("\n", texts).concat("\n").getBytes(StandardCharsets.UTF_8));
        System.out.println(String.join("\n", texts));
    }

    /**
     * Walks the view tree depth first, in child order, so the texts come out in the order of the
     * views in the hierarchy.
     */
    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden branch is
        // skipped at its root.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Non-empty text comes first. An empty EditText contributes its hint in square
            // brackets, so a hint can be told apart from typed text.
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            } else if (view instanceof EditText && text.getHint() != null) {
                texts.add("[" + text.getHint() + "]");
            }
        }
        // A TextView is not a ViewGroup, so the recursion stops at it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
