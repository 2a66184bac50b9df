/*
 * Tests LoginFormActivity against the test server: a typed phone is checked on the form, then
 * sent, and the server's answer decides whether the form offers a password login or registration.
 * Passwords come by SMS or call, and the test reads them from the server's event log. The same log
 * shows which login API calls were made and in what order. A correct password for a known driver
 * opens the main screen, which then logs in on the channel; for an unknown phone it opens
 * StepperActivity. Telegram login leaves through a VIEW intent, and the deep link must reach the
 * form without logging anyone in.
 */
package telsanix.stepper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import isqd.telsanix.R;
import sidemenu.SidemenuSampleActivity;
import standin.StandInServer;
import support.StandIn;

import static com.example.listviewfilter.ui.FirmsActivityTest.chooseCompany;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login form against the stand-in: phone check, password login, passwords by SMS and call, Telegram, the deep link. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormActivityTest {
    private StandInServer server;
    private LoginFormActivity login;

    @Before
    public void start() {
        // Every test gets a fresh server and all location permissions granted.
        server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The login form with company "1" chosen and the phone typed and sent. */
    private void enterPhone(String phone) {
        login = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        // Picks company 1 through the firms list helper, since the phone is only sent once a
        // company is chosen.
        chooseCompany(login, server, "1");
        login.phoneField.setText(phone);
        login.loadingButton.performClick();
        // Read right after the click, so the wait below ends only when the server's answer has
        // changed the button.
        String before = login.loadingButton.getText();
        // The button takes its new word 800 ms after the answer.
        StandIn.until(() -> !login.loadingButton.getText().equals(before), 5000);
    }

    /** The login API calls the server received for a phone, in order. */
    private List<String> apiCalls(String phone) {
        List<String> calls = new ArrayList<>();
        synchronized (server.state) {
            // Each event is an array of kind, phone and text; api events carry the call name as
            // their text.
            for (String[] e : server.state.events) {
                if (e[0].equals("api") && e[1].equals(phone)) {
                    calls.add(e[2]);
                }
            }
        }
        return calls;
    }

    /** The text the server sent last for a phone by SMS or call (the password is its last word). */
    private String lastMessage(String kind, String phone) {
        String text = null;
        synchronized (server.state) {
            for (String[] e : server.state.events) {
                // Later matches overwrite earlier ones, so the last one wins; null if there is
                // none.
                text = e[0].equals(kind) && e[1].equals(phone) ? e[2] : text;
            }
        }
        return text;
    }

    /** Taps the view with that text in the password ways dialog the form's link opens. */
    private void passwordBy(String way) {
        login.enterAccountTextView.performClick();
        // The dialog's content holds one container whose children are the TextViews of the ways.
        ViewGroup items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(way)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // Fails with the way's text when the dialog does not offer it.
        throw new AssertionError("no " + way);
    }

    private String shownMessage() {
        // Waits until the newest dialog is an AlertDialog, the server's answer, rather than the
        // ways dialog opened before it.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theRightPasswordOpensTheMainScreenWhichLogsInOnTheChannel() throws Exception {
        enterPhone("+79001110001");
        // A known phone: the link offers a forgotten password and the button reads vhod.
        assertEquals(login.app.getLocalizedString(R.string.forgot_password), login.enterAccountTextView.getText().toString());
        assertEquals(login.app.getLocalizedString(R.string.vhod).toUpperCase(), login.loadingButton.getText());

        login.passwordField.setText("0000");
        login.loadingButton.performClick();
        // A wrong password comes back as an error on the field, and nothing is saved.
        StandIn.until(() -> login.passwordField.getError() != null, 5000);
        assertEquals(login.app.getLocalizedString(R.string.invalid_password), login.passwordField.getError().toString());
        assertEquals("", login.app.getSetting("login"));

        login.passwordField.setText("1111");
        login.loadingButton.performClick();
        Activity main = StandIn.next(5000);
        assertTrue(main instanceof SidemenuSampleActivity);
        assertTrue(login.isFinishing());
        assertEquals("+79001110001", login.app.getSetting("login"));
        assertEquals("1111", login.app.getSetting("password"));
        assertEquals("1", login.app.getSetting("numfirm"));
        // One get_driver for the phone, then one get_driver_pass per password attempt, the wrong
        // one and the right one.
        assertEquals(List.of("get_driver", "get_driver_pass", "get_driver_pass"), apiCalls("+79001110001"));

        // The main screen logs in with the saved credentials; the accepted login makes the session active.
        assertNotNull(server.waitFor("+79001110001", "login:", 5000));
        StandIn.until(() -> login.app.isSessionActive(), 5000);
        assertTrue(login.app.isSessionActive());
    }

    @Test
    public void anEmptyOrMalformedPhoneShowsTheFormsErrorAndSendsNothing() {
        login = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        login.phoneField.setText("+79001110001");
        login.loadingButton.performClick();
        // With no company chosen the phone is not checked, and the error goes on the company
        // field.
        assertEquals(login.app.getLocalizedString(R.string.select_serivce), login.firmField.getError().toString());

        chooseCompany(login, server, "1");
        // Each case shows its own error: an empty phone, a number without the + country code (the
        // message names kod_strani), and one too short.
        String[][] cases = {{"", login.app.getLocalizedString(R.string.set_a_phone)},
                {"89001110001", login.app.getLocalizedString(R.string.set_a_kod_strani) + " " + login.app.getSetting("kod_strani")},
                {"+7900111", "Не верный фомат номера!"}};
        for (String[] each : cases) {
            login.phoneField.setText(each[0]);
            login.loadingButton.performClick();
            assertEquals(each[1], login.phoneField.getError().toString());
        }
        StandIn.idle(300);
        synchronized (server.state) {
            for (String[] e : server.state.events) {
                // The only calls made are init_service ones, none of them for a phone.
                assertTrue(e[0].equals("api") && e[2].equals("init_service"));
            }
        }
        // No check passed, so the password field never appears.
        assertEquals(View.GONE, login.passwordField.getVisibility());
    }

    @Test
    public void aForgottenPasswordComesBySmsAndLogsIn() {
        enterPhone("+79001110002");
        passwordBy("По SMS");
        String shown = shownMessage();
        assertTrue(shown.contains("+79001110002"));
        // No get_driver_pass yet: the password comes by SMS, not from a login attempt.
        assertEquals(List.of("get_driver", "forgot_pass_sms"), apiCalls("+79001110002"));
        String sms = lastMessage("sms", "+79001110002");
        // The password is everything after the last space of the SMS text.
        String password = sms.substring(sms.lastIndexOf(' ') + 1);

        login.passwordField.setText(password);
        login.loadingButton.performClick();
        assertTrue(StandIn.next(5000) instanceof SidemenuSampleActivity);
        assertEquals(password, login.app.getSetting("password"));
    }

    @Test
    public void anUnknownPhoneGetsAPasswordByCallThatOpensTheRegistrationForm() {
        enterPhone("+79005550123");
        // An unknown phone: the link asks for a password and the button reads registration.
        assertEquals(login.app.getLocalizedString(R.string.get_a_password), login.enterAccountTextView.getText().toString());
        assertEquals(login.app.getLocalizedString(R.string.registration).toUpperCase(), login.loadingButton.getText());

        passwordBy("Прослушать в звонке");
        assertTrue(shownMessage().contains("+79005550123"));
        String call = lastMessage("call", "+79005550123");
        String password = call.substring(call.lastIndexOf(' ') + 1);

        // A wrong password is refused by the server; the one the call gave opens the form.
        login.passwordField.setText(password + "9");
        login.loadingButton.performClick();
        // The wrong password makes the third call for this phone, after the two before it; waiting
        // for it lets the check below run after the answer.
        StandIn.until(() -> apiCalls("+79005550123").size() == 3, 5000);
        // The refused password creates no driver.
        assertEquals(server.state.driver("+79005550123"), null);
        login.passwordField.setText(password);
        login.loadingButton.performClick();
        Activity form = StandIn.next(5000);
        assertTrue(form instanceof StepperActivity);
        // The registration form receives the phone and the password the call gave.
        assertEquals("+79005550123", form.getIntent().getStringExtra("phone"));
        assertEquals(password, form.getIntent().getStringExtra("pass"));
    }

    @Test
    public void telegramOpensTheBotWhenInstalledElseItsStorePage() throws Exception {
        enterPhone("+79001110001");
        passwordBy("Через Telegram");
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without Telegram installed, the link opens its store page.
        assertEquals(login.app.getStoreUrl("org.telegram.messenger"), store.getDataString());

        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        // Base URL of the bot; the link adds the start query after it.
        login.app.saveSetting("telegram_authorization_bot_base_url", "https://t.me/driver_bot");
        passwordBy("Через Telegram");
        Uri bot = shadowOf(login).getNextStartedActivity().getData();
        assertEquals("https://t.me/driver_bot", bot.toString().substring(0, bot.toString().indexOf('?')));
        // The start parameter is URL-safe Base64 of a JSON object holding the company as f and the
        // app's package as p.
        JSONObject start = new JSONObject(new String(Base64.decode(bot.getQueryParameter("start"), Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("1", start.getString("f"));
        assertEquals(login.app.getPackageName(), start.getString("p"));
    }

    @Test
    public void theDeepLinkReachesTheLoginFormAndStopsAtItsHiddenKey() {
        // The link data is Base64 of a JSON object with a token and a phone.
        String data = Base64.encodeToString("{\"token\":\"c2VjcmV0\",\"phone\":\"+79005550124\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("exampledriver://auth/clientBotAuth?data=" + data));
        // The manifest routes this link to the login form.
        assertEquals(LoginFormActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The token does not open without the key, so the form stays empty for a login by hand.
        LoginFormActivity form = Robolectric.buildActivity(LoginFormActivity.class, link).setup().get();
        assertFalse(form.isFinishing());
        assertEquals("", form.phoneField.getText().toString());
        // After 300 ms the form has sent no request at all, not even one for the phone in the
        // link.
        StandIn.idle(300);
        synchronized (server.state) {
            assertTrue(server.state.events.isEmpty());
        }
    }
}
