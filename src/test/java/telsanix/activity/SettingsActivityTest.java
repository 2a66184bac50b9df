package telsanix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.ListPreference;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import isqd.telsanix.R;
import standin.StandInServer;
import standin.State;
import support.StandIn;
import telsanix.driver.OsmandApplication;
import unnamed.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: stored choices, the server's commands while connected and their refusal offline, password and language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String IVAN = "+79001110001";
    private StandInServer server;
    private OsmandApplication app;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** Online with the exchange switch offered, then the settings as the side menu opens them. */
    private SettingsFragment openSettings() throws Exception {
        server = StandIn.start();
        synchronized (server.state) {
            server.state.driver(IVAN).settings.put("otkluchit_birgu", "1");
        }
        app = StandIn.online(server, IVAN, "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.settingsOnClick(null);
        SettingsActivity settings = (SettingsActivity) StandIn.next(5000);
        return settings.settingsFragment;
    }

    /** What the list's dialog does when the driver picks a value. */
    private static void choose(ListPreference list, String value) {
        if (list.callChangeListener(value)) {
            list.setValue(value);
        }
    }

    private static void assertAlert(String text) {
        assertNotNull(text, StandIn.dialog(text));
    }

    @Test
    public void theDriversChoicesAreStoredSentAndAppliedOnLeaving() throws Exception {
        SettingsFragment settings = openSettings();
        choose(settings.regimPref, settings.getString(R.string.blig));
        assertNotNull(server.waitFor(IVAN, "05 blig", 5000));
        settings.birgaPref.performClick();
        assertNotNull(server.waitFor(IVAN, "05 otkluchit_birgu=true", 5000));
        choose(settings.carsPref, "2");
        assertEquals("Hyundai Solaris В202ВВ93", settings.carsPref.getSummary().toString());
        assertNotNull(server.waitFor(IVAN, "05 sel_cur_car=2", 5000));
        StandIn.idle(300);
        assertEquals("Ближайший", app.getSetting("bort_option1"));
        assertTrue(app.getSetting("cur_car").contains("Hyundai"));
        synchronized (server.state) {
            assertEquals("true", server.state.driver(IVAN).settings.get("bort_option2"));
        }

        choose(settings.naviPref, "Osmand");
        choose(settings.menuFontSizePref, "20");
        choose(settings.countSquarePref, "4");
        settings.vibratorPref.performClick();
        settings.popupWidgetPref.performClick();
        assertEquals("Osmand", app.getSetting("pref_navi"));
        assertEquals("20", app.getSetting(settings.getString(R.string.pref_fontSizeMenu)));
        assertEquals("4", app.getSetting("count_square"));
        assertEquals("Osmand", settings.naviPref.getSummary().toString());

        settings.findPreference(settings.getString(R.string.pref_city)).performClick();
        Intent firms = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.listviewfilter.ui.FirmsActivity", firms.getComponent().getClassName());

        settings.activity.onBackPressed();
        assertTrue(settings.activity.isFinishing());
        assertFalse(app.vibration);
        assertTrue(app.popupWidget);
        app.mainActivity.settingsOnClick(null); // opened again, the driver's cars are still offered
        assertEquals(2, ((SettingsActivity) StandIn.next(5000)).settingsFragment.carsPref.getEntries().length);
    }

    @Test
    public void theSettingsStayWhenTheScreenTurns() throws Exception {
        server = StandIn.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        assertNotNull(settings.settingsFragment.carsPref);
    }

    @Test
    public void offlineTheServersChoicesAreRefusedAndLeavingConnectsAgain() throws Exception {
        SettingsFragment settings = openSettings();
        app.stopConnection();
        StandIn.idle(300);
        assertFalse(app.isConnected());
        int sent = server.received(IVAN).size();
        choose(settings.regimPref, settings.getString(R.string.blig));
        assertAlert(settings.getString(R.string.first_establish_a_connection_with_the_server));
        settings.birgaPref.performClick();
        assertFalse(settings.birgaPref.isChecked());
        settings.findPreference("change_pass").performClick();
        assertAlert(settings.getString(R.string.first_you_need_to_connect));
        assertEquals(sent, server.received(IVAN).size());

        settings.activity.onBackPressed();
        StandIn.until(() -> app.isConnected(), 5000);
        assertTrue(app.isConnected());
        assertEquals(2, server.received(IVAN).stream().filter(line -> line.startsWith("login:")).count());
    }

    @Test
    public void aNewPasswordMustNotBeEmptyAndHoldsForTheNextLogin() throws Exception {
        SettingsFragment settings = openSettings();
        assertFalse(settings.passwordPref.callChangeListener("  "));
        assertAlert(settings.getString(R.string.enter_not_empty_value));

        settings.findPreference("change_pass").performClick();
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.screens_new_password) != null).findFirst().get();
        dialog.findViewById(R.id.buttonOk).performClick();
        assertAlert(settings.getString(R.string.enter_not_empty_value));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.screens_new_password)).setText("5555");
        dialog.findViewById(R.id.buttonOk).performClick();
        assertNotNull(server.waitFor(IVAN, "05 change_pass=" + State.md5("5555"), 5000));
        assertFalse(dialog.isShowing());
        assertEquals("5555", app.password);
        synchronized (server.state) {
            assertEquals(State.md5("5555"), server.state.driver(IVAN).passHash);
        }
    }

    @Test
    public void aNewLanguageRestartsTheProgram() throws Exception {
        SettingsFragment settings = openSettings();
        choose(settings.langPref, "English");
        assertEquals("English", app.getSetting("selected_lang2"));
        assertEquals("en", app.getLanguage()); // what the restarted program reads
        assertTrue(app.mainActivity.isFinishing());
        assertTrue(settings.activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), restart.getComponent().getClassName());
    }
}
