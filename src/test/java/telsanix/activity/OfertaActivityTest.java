/*
 * Checks that the offer screen posts its page request to the address the login form passes in its
 * intent, and, when that address is empty, to each server in the saved serverAddress setting in
 * list order. A Robolectric shadow replaces WebView.postUrl so that every post is recorded as a
 * url/body pair and nothing is loaded. The test then sends the same url and body over HTTP itself
 * to read the page text. The server is started inside the test and handed to StandIn.stop after
 * it.
 */
package telsanix.activity;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.State;
import standin.StandInServer;
import support.StandIn;
import telsanix.stepper.LoginFormActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer page: posted to the server the caller names, else to each of the company's servers in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfertaActivityTest.PostRecordingWebView.class)
public class OfertaActivityTest {
    private StandInServer server;

    /** A WebView that keeps what is posted to it: {url, body}. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Filled in call order, so index 0 is the first post the screen made.
         */
        public final List<String[]> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body is decoded as UTF-8 so that it can be compared with a plain form string.
            posts.add(new String[]{url, new String(postData, StandardCharsets.UTF_8)});
        }
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    private static List<String[]> posts(OfertaActivity page) {
        // The cast only works because @Config registers this shadow for every WebView in the test.
        return ((PostRecordingWebView) Shadow.extract(page.webView)).posts;
    }

    @Test
    public void theLoginFormsLinkPostsToTheCompanysServerAndWithoutOneEachServerIsAsked() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, WebViewActivityTest.PHONE, "1111");
        State.Driver driver;
        State.Company company;
        // The server's state is shared with its serving threads, so it is read under its own lock.
        synchronized (server.state) {
            driver = server.state.driver(WebViewActivityTest.PHONE);
            company = server.state.companies.get("1");
        }
        // The board number and the company id saved here are what the offer request sends as
        // id_bort and firmId, and commit writes them before any screen reads them.
        StandIn.settings().putString("idbort", driver.bort).putString("slugba_id", "1").commit();
        String host = "127.0.0.1:" + server.httpPort();

        LoginFormActivity login = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        // Tapping the account link should start the offer screen with the company server's
        // host:port in webServerAdress.
        login.enterAccountTextView.performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(host, started.getStringExtra("webServerAdress"));
        List<String[]> posts = posts(Robolectric.buildActivity(OfertaActivity.class, started).setup().get());
        assertEquals(1, posts.size());
        assertEquals("http://" + host + "/driverService2/oferta.php", posts.get(0)[0]);
        // For a board number B the body is "id_bort=B&firmId=1&firm_group=1", which is one
        // form-encoded string.
        assertEquals("id_bort=" + driver.bort + "&firmId=1&firm_group=1", posts.get(0)[1]);
        String page = WebViewActivityTest.fetch(posts.get(0)[0], posts.get(0)[1]);
        // The page must carry both the company's offer text and the driver's name, which shows
        // that the server identified the driver from the posted body.
        assertTrue(page.contains(company.oferta) && page.contains(driver.name));

        // The company's web servers, in turn.
        StandIn.settings().putString("serverAddress", host + ";localhost:" + server.httpPort()).commit();
        // With an empty webServerAdress the screen falls back to the semicolon-separated
        // serverAddress list and posts once per entry. Two entries give two posts, in list order.
        posts = posts(Robolectric.buildActivity(OfertaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OfertaActivity.class).putExtra("webServerAdress", "")).setup().get());
        assertEquals(2, posts.size());
        assertEquals("http://" + host + "/driverService2/oferta.php", posts.get(0)[0]);
        assertEquals("http://localhost:" + server.httpPort() + "/driverService2/oferta.php", posts.get(1)[0]);
        // Both hosts reach the same server, so the second post's page also carries the offer text.
        assertTrue(WebViewActivityTest.fetch(posts.get(1)[0], posts.get(1)[1]).contains(company.oferta));
    }
}
