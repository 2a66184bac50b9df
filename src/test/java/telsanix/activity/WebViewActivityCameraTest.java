/*
 * Opens the camera page activity with a call URL, as a caller would, and checks that the WebView
 * loaded exactly that URL. It then hands the page's WebChromeClient a hand-built permission
 * request for video and audio capture. The test checks that the grant passed back holds the same
 * two resources. The request writes whatever grant receives into a one-slot array, so the
 * anonymous class can record it. deny writes nothing, so a denial leaves the slot null and the
 * final check fails.
 */
package telsanix.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The video call's page: it loads, and the page gets the camera and microphone it asks for. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityCameraTest {

    @Test
    public void thePageLoadsAndIsGrantedTheCameraAndMicrophone() {
        // As VideoCallHelper opens the call's page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivityCamera.class).putExtra("url", "http://127.0.0.1:8/call/7");
        // setup() runs the activity through create, start and resume, so the load has already been
        // asked for by the time the view is read.
        WebView view = Robolectric.buildActivity(WebViewActivityCamera.class, intent).setup().get().webView;
        assertEquals("http://127.0.0.1:8/call/7", shadowOf(view).getLastLoadedUrl());

        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // A one-element array holder, because the anonymous PermissionRequest can only write to an
        // effectively final local.
        String[][] granted = new String[1][];
        shadowOf(view).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("http://127.0.0.1:8");
            }

            @Override
            public String[] getResources() {
                return asked;
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = resources;
            }

            @Override
            public void deny() {
            }
        });
        // Idling before the check lets a grant made on a later turn of the main looper still land
        // in the slot.
        StandIn.idle(50);
        assertArrayEquals(asked, granted[0]);
    }
}
