package telsanix.activity;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import support.StandIn;
import telsanix.driver.OsmandApplication;

@RunWith(RobolectricTestRunner.class)
public class SettingsProbeTest {
    StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    static void dump(Preference p, String ind) {
        System.out.println("PROBE " + ind + p.getClass().getSimpleName() + " key=" + p.getKey() + " title=" + p.getTitle() + " summary=" + p.getSummary() + " enabled=" + p.isEnabled() + " visible=" + p.isVisible());
        if (p instanceof PreferenceGroup) {
            PreferenceGroup g = (PreferenceGroup) p;
            for (int i = 0; i < g.getPreferenceCount(); i++) dump(g.getPreference(i), ind + "  ");
        }
    }

    @Test
    public void probe() throws Exception {
        server = StandIn.start();
        OsmandApplication app = StandIn.online(server, "+79001110001", "1111");
        app.mainActivity.slidingMenu.showMenu();
        app.mainActivity.settingsOnClick(null);
        SettingsActivity s = (SettingsActivity) StandIn.next(2000);
        System.out.println("PROBE opened " + s);
        StandIn.idle(200);
        dump(s.settingsFragment.getPreferenceScreen(), "");
    }
}
