package telsanix.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.State;
import standin.StandInServer;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company pages: their URL on the stand-in with the driver's parameters, and the links that leave for other apps. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    static final String PHONE = "+79001110001";
    private StandInServer server;
    /**
     * Read under the state's lock during setup; its bort and name are what the URLs and pages are
     * checked against.
     */
    private State.Driver driver;

    @Before
    public void start() {
        server = StandIn.start();
        StandIn.savedLogin(server, PHONE, "1111");
        synchronized (server.state) {
            driver = server.state.driver(PHONE);
        }
        // The board id the channel's login gave.
        StandIn.settings().putString("idbort", driver.bort).commit();
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** The page at url as the stand-in serves it (a POST when body is given). */
    static String fetch(String url, String body) throws Exception {
        // A plain connection with a 5 s read timeout. Turning on output when a body is given makes
        // HttpURLConnection send a POST instead of a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(5000);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the calling test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private WebViewActivity open(String extra, String value) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivity.class);
        // A null key leaves the intent without extras, which opens the info index.
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void theBalanceNewsAndInfoPagesLoadFromTheStandInWithTheDriversParameters() throws Exception {
        String base = "http://127.0.0.1:" + server.httpPort() + "/driverService2/";
        WebViewActivity balancePage = open("action", "balance");
        String balance = shadowOf(balancePage.webView).getLastLoadedUrl();
        // The board id appears twice, as id_bort and as poz. id is the text null because no id
        // extra was given. The phone is percent-encoded, so + becomes %2B. fbtoken is empty and
        // firmId is 1, and language and version come from the app itself. Any change in parameter
        // order breaks this exact comparison.
        assertEquals(base + "driver/balance.php?regim=r&id_bort=" + driver.bort + "&id=null&poz=" + driver.bort + "&phone=" + Uri.encode(PHONE)
                + "&language=" + balancePage.app.getLanguage() + "&fbtoken=&firmId=1&ver=" + balancePage.app.getAppVersion() + "&os=android", balance);
        String page = fetch(balance, null);
        assertTrue(page.contains(driver.name) && page.contains("Баланс"));

        String news = shadowOf(open("id", "2").webView).getLastLoadedUrl();
        // Only the prefix is fixed here; the id extra ends up in the id parameter.
        assertTrue(news.startsWith(base + "driver/onenews.php?regim=r&id_bort=" + driver.bort + "&id=2&"));
        String title;
        synchronized (server.state) {
            title = server.state.companies.get("1").news.getJSONArray(1).getString(2);
        }
        assertTrue(fetch(news, null).contains(title));

        String info = shadowOf(open(null, null).webView).getLastLoadedUrl();
        assertTrue(info.startsWith(base + "index.php?regim=r&"));
        assertTrue(fetch(info, null).contains(driver.name));
    }

    @Test
    public void paymentAndStoreLinksLeaveForTheirAppsAndThePaymentsReturnClosesThePage() {
        WebViewActivity page = open("action", "pay");
        WebView view = page.webView;
        // The client is taken from the view's shadow and called directly, so no real navigation
        // happens.
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A store link, an https payment page and a tg: link are each taken over. The client
        // returns true and starts an ACTION_VIEW intent whose data is exactly that link.
        for (String link : new String[]{"market://details?id=org.example.pay", "https://payme.uz/checkout/1", "tg:resolve?domain=taxi_support"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, link));
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link, started.getDataString());
        }
        // A page of the company's own site stays in the view.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://127.0.0.1:" + server.httpPort() + "/driverService2/index.php"));
        // The own-site link started nothing, and the loop already consumed the three earlier
        // starts, so the queue is empty.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // A URL ending in a payment success path is consumed, and it finishes the activity.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://pay.driverapp.example/pay/tinkoff/success"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkNoAppHandlesKeepsThePageOpen() {
        // With checkActivities on, Robolectric throws when startActivity finds no matching
        // activity. Nothing handles tg: here, so the client must still report the link as handled
        // and leave the page open instead of crashing or finishing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebViewActivity page = open("action", "pay");
        WebView view = page.webView;
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tg:resolve?domain=taxi_support"));
        assertFalse(page.isFinishing());
    }
}
