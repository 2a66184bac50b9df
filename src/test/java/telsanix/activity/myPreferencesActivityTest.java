/*
 * Opens the legacy settings screen for driver IVAN, online on a fresh test server whose stored
 * settings already include only_self_opt. Each preference change is fed straight to that
 * preference's change listener, bypassing the UI. The first test checks that four changes each
 * produce one server command and update the stored settings, and that an SMS password request
 * changes the password hash. The second checks that two server addresses still yield a single SMS.
 * The third checks that a fifth request within a day is refused, and that changes made offline are
 * refused without anything being sent.
 */
package telsanix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import isqd.telsanix.R;
import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The legacy settings of the free-order list's options menu: the same server commands and the password request. */
@RunWith(RobolectricTestRunner.class)
public class myPreferencesActivityTest {
    private static final String IVAN = "+79001110001";
    /**
     * Both server and app are set by open(), which every test calls first.
     */
    private StandInServer server;
    private OsmandApplication app;

    @After
    public void stop() {
        // Runs after each test and shuts down that test's server.
        StandIn.stop(server);
    }

    private myPreferencesActivity open() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            // The setting is stored on the server before the driver goes online.
            server.state.driver(IVAN).settings.put("only_self_opt", "1");
        }
        app = StandIn.online(server, IVAN, "1111");
        // As the options menu of the order lists opens it.
        return Robolectric.buildActivity(myPreferencesActivity.class, new Intent(app, myPreferencesActivity.class)).setup().get();
    }

    /** What the framework does when the driver changes a preference. */
    private static boolean change(Preference preference, Object value) {
        // Returns the listener's verdict: true means the change is accepted, false means it is
        // refused, as the offline case shows.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    /** Presses a button of the showing dialog whose message starts with text. */
    private static void press(String text, int button) {
        ((AlertDialog) StandIn.dialog(text)).getButton(button).performClick();
        // Idling lets the next dialog appear before it is looked up.
        StandIn.idle(50);
    }

    @Test
    public void theCommandsGoToTheServerAndAPasswordComesBySms() throws Exception {
        myPreferencesActivity settings = open();
        assertTrue(change(settings.onlySelfOptPreference, true));
        assertTrue(change(settings.notClientAppPreference, true));
        // The work-mode value is the blig string, which is sent as the command "05 blig".
        assertTrue(change(settings.workModePreference, settings.getString(R.string.blig)));
        assertTrue(change(settings.carsPreference, "2"));
        // Each command is awaited by its prefix; afterwards the server's stored settings must hold
        // the new values.
        assertNotNull(server.waitFor(IVAN, "05 only_self=true", 5000));
        assertNotNull(server.waitFor(IVAN, "05 ne_predlagat_referalku=true", 5000));
        assertNotNull(server.waitFor(IVAN, "05 blig", 5000));
        assertNotNull(server.waitFor(IVAN, "05 sel_cur_car=2", 5000));
        synchronized (server.state) {
            assertEquals("true", server.state.driver(IVAN).settings.get("only_self"));
            assertEquals("true", server.state.driver(IVAN).settings.get("ne_predlagat_referalku"));
        }

        String oldPass;
        synchronized (server.state) {
            // The hash is taken before the request so the request can be shown to change it.
            oldPass = server.state.driver(IVAN).passHash;
        }
        Preference sendPassword = settings.findPreference(settings.getString(R.string.pr_send_password));
        // Calls the click listener directly rather than clicking through the preference list.
        sendPassword.getOnPreferenceClickListener().onPreferenceClick(sendPassword);
        press(settings.getString(R.string.choose_receive_password), AlertDialog.BUTTON_POSITIVE); // by SMS
        press(settings.getString(R.string.to_number), AlertDialog.BUTTON_POSITIVE); // yes, to this number
        // StandIn.dialog matches the start of a message, so this waits for any dialog beginning
        // "SMS".
        StandIn.until(() -> StandIn.dialog("SMS") != null, 5000);
        assertNotNull(StandIn.dialog("SMS с новым паролем отправлено на номер " + IVAN));
        // The request counter goes from nothing to 1.
        assertEquals(1, app.getIntSetting("count_request_password"));
        synchronized (server.state) {
            assertFalse(oldPass.equals(server.state.driver(IVAN).passHash));
        }
    }

    @Test
    public void onePasswordRequestAsksOnlyOneOfTheCompanysServers() throws Exception {
        myPreferencesActivity settings = open();
        String host = "127.0.0.1:" + server.httpPort();
        // Two addresses separated by ';', both with the same host and port.
        app.saveSetting("serverAddress", host + ";" + host); // two servers, both the stand-in
        Preference sendPassword = settings.findPreference(settings.getString(R.string.pr_send_password));
        sendPassword.getOnPreferenceClickListener().onPreferenceClick(sendPassword);
        press(settings.getString(R.string.choose_receive_password), AlertDialog.BUTTON_POSITIVE);
        press(settings.getString(R.string.to_number), AlertDialog.BUTTON_POSITIVE);
        StandIn.until(() -> StandIn.dialog("SMS") != null, 5000);
        // An extra second lets any late request to the second address arrive before counting.
        StandIn.idle(1000);
        synchronized (server.state) {
            // Exactly one event tagged "sms" means only one of the two addresses was asked.
            assertEquals(1, server.state.events.stream().filter(e -> e[0].equals("sms")).count());
        }
        assertEquals(1, app.getIntSetting("count_request_password"));
    }

    @Test
    public void aFifthPasswordRequestInADayAndOfflineCommandsAreRefused() throws Exception {
        myPreferencesActivity settings = open();
        // Four earlier requests dated one hour (3600000 ms) ago put this fifth request inside the
        // same day, so it is refused with a dialog.
        app.saveSetting("count_request_password", "4");
        app.saveSetting("date_request_password", String.valueOf(System.currentTimeMillis() - 3600000));
        Preference sendPassword = settings.findPreference(settings.getString(R.string.pr_send_password));
        sendPassword.getOnPreferenceClickListener().onPreferenceClick(sendPassword);
        assertNotNull(StandIn.dialog(settings.getString(R.string.exceeded_the_number_of_attempts_of_requesting)));

        // The connection is stopped and given 300 ms to close.
        app.stopConnection();
        StandIn.idle(300);
        // Counting the received lines before the change lets the equality below prove that nothing
        // was sent.
        int sent = server.received(IVAN).size();
        assertFalse(change(settings.onlySelfOptPreference, true));
        assertNotNull(StandIn.dialog(settings.getString(R.string.first_establish_a_connection_with_the_server)));
        assertEquals(sent, server.received(IVAN).size());
        synchronized (server.state) {
            // Neither the refused request nor the offline change produced an SMS.
            assertTrue(server.state.events.stream().noneMatch(e -> e[0].equals("sms")));
        }
    }
}
