/*
 * Repeats the runtime request for camera and microphone when the rationale snackbar is confirmed.
 */
package unnamed;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import telsanix.activity.Worksheet;

/** "OK" on the camera rationale: asks for the camera and the microphone again (request 113). */
public final class SnackbarActionListener implements View.OnClickListener {

    public final Worksheet worksheet;

    public SnackbarActionListener(Worksheet worksheet) {
        this.worksheet = worksheet;
    }

    @Override
    public void onClick(View view) {
        // The request goes through the app's main activity, so the result with code 113 arrives
        // there, not on the worksheet.
        ActivityCompat.requestPermissions(worksheet.app.mainActivity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 113);
    }
}
