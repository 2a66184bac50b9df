/*
 * Opens the generic URL activity through the application's openLink: the test takes the intent
 * openLink starts and builds the activity from it, so the extras are exactly those openLink sets.
 * The test checks that the page loaded, and that zoom is on with built-in controls but without the
 * on-screen zoom buttons. It also checks that a followed link loads inside the same WebView: the
 * client returns true, the view's last URL becomes the link, and no other activity starts.
 */
package telsanix.activity;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import telsanix.driver.OsmandApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Any page, as app.openLink opens it (the price screen's QR payment): zoom as asked, links followed inside. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityUrlTest {

    private WebViewActivityUrl open(String url, boolean zoom) {
        OsmandApplication app = (OsmandApplication) RuntimeEnvironment.getApplication();
        app.openLink(url, zoom);
        // Robolectric records the intent openLink starts on the application instead of launching
        // it, so it is taken from the app's queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivityUrl.class, intent).setup().get();
    }

    @Test
    public void thePageLoadsWithItsZoomAndItsLinksStayInside() {
        WebViewActivityUrl zoomed = open("http://127.0.0.1:8/driver_qr/?firm_id=1", true);
        WebView view = zoomed.webView;
        assertEquals("http://127.0.0.1:8/driver_qr/?firm_id=1", shadowOf(view).getLastLoadedUrl());
        WebSettings settings = view.getSettings();
        assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls() && !settings.getDisplayZoomControls());
        // The client returns true, yet the link still ends up in this view, so the client loads it
        // itself instead of handing it to another app.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8/pay"));
        assertEquals("http://127.0.0.1:8/pay", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(zoomed).getNextStartedActivity());
    }
}
