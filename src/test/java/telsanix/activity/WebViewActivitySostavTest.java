package telsanix.activity;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import standin.StandInServer;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order's composition page, opened from the delivery sheet's button. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivitySostavTest {
    /**
     * Assigned inside the test body, and handed to StandIn.stop after each test.
     */
    private StandInServer server;

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** As SostavButtonListener opens it. */
    private WebViewActivitySostav open(String orderId) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WebViewActivitySostav.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id_order", orderId);
        return Robolectric.buildActivity(WebViewActivitySostav.class, intent).setup().get();
    }

    @Test
    public void theCompositionLoadsWithTheDriversTokenAndWithoutOneNothingLoads() throws Exception {
        server = StandIn.start();
        StandIn.savedLogin(server, WebViewActivityTest.PHONE, "1111");
        // token_ws has not been written yet, so the activity skips loading entirely instead of
        // loading a URL with an empty token.
        assertNull(shadowOf(open("1001").webView).getLastLoadedUrl());
        assertEquals("Пустой параметр id или token", ShadowToast.getTextOfLatestToast());

        State.Order order;
        String token;
        synchronized (server.state) {
            order = server.state.orders.get("1001");
            token = server.state.driver(WebViewActivityTest.PHONE).token;
        }
        // The token the channel's settings gave.
        StandIn.settings().putString("token_ws", token).commit();
        String url = shadowOf(open(order.id).webView).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:" + server.httpPort() + "/appFrame/viewOrderDetail?orderId=" + order.id + "&token=" + token, url);
        String page = WebViewActivityTest.fetch(url, null);
        assertTrue(page.contains(order.from) && page.contains(order.to));
    }
}
