/*
 * Drives the login form's company picker through Robolectric against StandInServer, taking the
 * expected rows from the server's company table. FirmsActivity shows one list and replaces its
 * adapter at each level: countries, then cities, then companies. It finishes with a result once a
 * company is tapped, and the test hands that result back to the login form with receiveResult.
 * pick and chooseCompany are static, so other tests can use them to get past the company choice.
 */
package com.example.listviewfilter.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import standin.State;
import standin.StandInServer;
import support.StandIn;
import telsanix.stepper.LoginFormActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The company choice from the login form: country, city, company, the filter, and the company's settings stored. */
@RunWith(RobolectricTestRunner.class)
public class FirmsActivityTest {
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The names the list shows. */
    static List<String> rows(ListView list) {
        // Reads the adapter rather than the views, so rows scrolled out of sight are counted too.
        // Each item is a map whose name key holds the text shown.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
        }
        return names;
    }

    /** Taps the row of that name in the company list, waiting for it to show. */
    public static void pick(FirmsActivity firms, String name) {
        ListView list = firms.listView;
        // Polls for up to 3000 ms in 100 ms steps, because rows appear only once the server's
        // answer has reached the list.
        for (int waited = 0; waited < 3000; waited += 100) {
            // Measuring and laying out the list at 1080 × 1920 px makes it create child views for
            // the rows that fit, and the search below needs those views.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only rows that fit in the laid-out height exist as children, so a name far down
                // a long list is not found here.
                if (((TextView) row.findViewById(isqd.telsanix.R.id.login_firm_name)).getText().toString().equals(name)) {
                    // The adapter before the click is kept so the change to the next level can be
                    // detected.
                    Object shown = list.getAdapter();
                    // Both position and id are passed as i.
                    list.performItemClick(row, i, i);
                    // The next level replaces the list's adapter; the company closes the list.
                    StandIn.until(() -> list.getAdapter() != shown || firms.isFinishing(), 3000);
                    return;
                }
            }
            StandIn.idle(100);
        }
        // Reached only after 3000 ms without a matching row.
        fail("no row " + name);
    }

    /** Chooses a company of the stand-in at the login form, as a driver does: country, city, company. */
    public static void chooseCompany(LoginFormActivity login, StandInServer server, String id) {
        // Read under the state's lock, which the server's threads share.
        State.Company c;
        synchronized (server.state) {
            c = server.state.companies.get(id);
        }
        login.firmField.performClick();
        // The picker is started for a result. Its intent is used both to build FirmsActivity and
        // to match the result delivered back.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        // Removes the same start from the application's queue of started activities, so a caller
        // that checks that queue afterwards sees only later starts.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FirmsActivity firms = Robolectric.buildActivity(FirmsActivity.class, started).setup().get();
        // There are three levels in order: the country, the city, and then the company's slugba,
        // whose tap closes the picker.
        pick(firms, c.country);
        pick(firms, c.city);
        pick(firms, c.slugba);
        // Gives the picker time to set its result before the result is read.
        StandIn.idle(200);
        // The picker's own result code and data are delivered, whatever they turn out to be.
        shadowOf(login).receiveResult(started, shadowOf(firms).getResultCode(), shadowOf(firms).getResultIntent());
        // Finished when the form's firm field shows the company's name, waiting at most 3000 ms.
        StandIn.until(() -> login.firmField.getText().toString().equals(c.name), 3000);
    }

    /**
     * Works the picker by hand, checks each level against the server's company table, and then
     * checks the settings stored from company "2".
     */
    @Test
    public void theChosenCompanyReturnsToTheLoginFormAndItsSettingsAreStored() {
        server = StandIn.start();
        LoginFormActivity login = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        login.firmField.performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        FirmsActivity firms = Robolectric.buildActivity(FirmsActivity.class, started).setup().get();

        // A TreeSet gives sorted names without duplicates. Two companies in one country therefore
        // yield that country once, and the list is expected to show the same.
        TreeSet<String> countries = new TreeSet<>(), cities = new TreeSet<>();
        State.Company sochi;
        synchronized (server.state) {
            // Company "2" is the one chosen here, and its country's cities form the expected
            // second level.
            sochi = server.state.companies.get("2");
            for (State.Company c : server.state.companies.values()) {
                countries.add(c.country);
                // Cities are collected only within company "2"'s country, to match the list once
                // that country has been picked.
                if (c.country.equals(sochi.country)) {
                    cities.add(c.city);
                }
            }
        }
        // Lets the first level load from the server before the list is read.
        StandIn.idle(300);
        assertEquals(new ArrayList<>(countries), rows(firms.listView));
        pick(firms, sochi.country);
        assertEquals(new ArrayList<>(cities), rows(firms.listView));

        // The filter narrows the list to the rows a word of which starts with the text.
        firms.searchView.setText(sochi.city.substring(0, 2));
        // The first two letters of the city are the filter text. The list narrows to that one
        // city, so the test data must give no other city in that country a word starting with
        // those letters.
        StandIn.idle(300);
        assertEquals(List.of(sochi.city), rows(firms.listView));
        pick(firms, sochi.city);
        pick(firms, sochi.slugba);
        StandIn.idle(300);
        // Picking the company finishes the picker; the result code must be RESULT_OK.
        assertTrue(firms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(firms).getResultCode());

        // The result is delivered by hand, matched by the request's intent.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, shadowOf(firms).getResultIntent());
        // 1500 ms gives the form time to store the company's settings, which the assertions below
        // read back.
        StandIn.idle(1500);
        assertEquals(sochi.name, login.firmField.getText().toString());
        // numfirm holds the company's id as the string "2".
        assertEquals("2", login.app.getSetting("numfirm"));
        // serverjar, port and web_server are copied from the company's settings map; kod_strani
        // and phoneNumberCallBase come from its fields.
        assertEquals(sochi.settings.get("serverjar"), login.app.getSetting("serverjar"));
        assertEquals(sochi.settings.get("port"), login.app.getSetting("port"));
        assertEquals(sochi.settings.get("web_server"), login.app.getSetting("web_server"));
        assertEquals(sochi.kodStrani, login.app.getSetting("kod_strani"));
        assertEquals(sochi.phone, login.app.getSetting("phoneNumberCallBase"));
    }
}
