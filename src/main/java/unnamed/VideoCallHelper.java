/*
 * Remembers the most recent call address so it survives a permission request, and opens the page
 * from the application's main activity only once both camera and microphone are granted. The id,
 * title, from and extra arguments are not read here.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;

import telsanix.activity.WebViewActivityCamera;
import telsanix.driver.OsmandApplication;

/**
 * A video call from the dispatcher: its page opens in the camera web view once the camera and
 * microphone are allowed; until then they are asked for (the answer reopens the page).
 */
public final class VideoCallHelper {

    public final OsmandApplication app;
    public String url = "";

    public VideoCallHelper(OsmandApplication app) {
        this.app = app;
    }

    public void start(String id, String url, String title, String from, String extra) {
        // Stored before the null check, so a call that arrives while there is no main activity is
        // still remembered.
        this.url = url;
        // With no main activity there is no screen to open the page from or to ask permissions on,
        // so nothing happens.
        if (app.mainActivity == null) {
            return;
        }
        if (app.hasPermission(app.mainActivity, Manifest.permission.CAMERA) && app.hasPermission(app.mainActivity, Manifest.permission.RECORD_AUDIO)) {
            // The call is answered: it is not resumed again.
            app.callId = "";
            Intent intent = new Intent(app.mainActivity, WebViewActivityCamera.class);
            intent.putExtra("url", url);
            app.mainActivity.startActivity(intent);
        } else {
            // If either permission is missing this branch runs; the test shows both permissions
            // requested together.
            app.mainActivity.requestCameraPermission();
        }
    }
}
