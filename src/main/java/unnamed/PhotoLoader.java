/*
 * The fetch and the decode run on the calling thread; only the ImageView update is posted to the
 * activity's handler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import isqd.telsanix.R;

import sidemenu.SidemenuSampleActivity;

/** Loads the driver's photo (setting photo_driver) and shows it in the side menu. */
public final class PhotoLoader implements Runnable {

    public final SidemenuSampleActivity activity;
    public final String url;

    public PhotoLoader(SidemenuSampleActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : "http://" + url).openConnection();
            // The connect step waits at most 15000 ms.
            connection.setConnectTimeout(15000);
            final Bitmap photo;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null when the bytes are not an image, and then the current
                // photo stays.
                photo = BitmapFactory.decodeStream(in);
            } finally {
                // try-with-resources closes the stream first, then finally disconnects, even when
                // reading or decoding throws.
                connection.disconnect();
            }
            if (photo != null) {
                activity.handler.post(() -> {
                    ImageView view = activity.findViewById(R.id.main_driver_photo);
                    // The view lookup happens when the post runs, and a missing view is skipped.
                    if (view != null) {
                        view.setImageBitmap(photo);
                    }
                });
            }
        } catch (Exception e) {
            activity.osmandApp.logException(e);
        }
    }
}
