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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in server on free loopback ports, the app pointed at it through its settings, the main looper run. */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the server and sets the company directory's host the app reads (setting server_host). */
    public static StandInServer start() {
        StandInServer server = StandInServer.start(0, 0);
        settings().putString("server_host", "127.0.0.1:" + server.httpPort()).commit();
        return server;
    }

    /** A saved login of the stand-in's company "1", as the login form leaves it. */
    public static void savedLogin(StandInServer server, String phone, String password) {
        settings().putString("login", phone).putString("password", password).putString("numfirm", "1")
                .putString("serverjar", "127.0.0.1").putString("port", String.valueOf(server.channelPort()))
                .putString("web_server", "127.0.0.1:" + server.httpPort()).commit();
    }

    public static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /** Runs the main looper for about ms milliseconds of real time, so that network threads can answer. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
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
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the app starts an activity, then creates and shows that activity (null after ms). */
    public static Activity next(long ms) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + ms;
        do {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                try {
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(screen, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            idle(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
