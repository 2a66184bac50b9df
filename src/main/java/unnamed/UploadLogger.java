package unnamed;

import android.util.Log;

public final class UploadLogger implements yc0.a {

    @Override
    public final void a(String tag, String message) {
        Log.e("UploadService", tag + " - " + message);
    }

    @Override
    public final void d(String tag, String message) {
        Log.i("UploadService", tag + " - " + message);
    }

    @Override
    public final void b(String tag, String message, Exception e) {
        Log.e("UploadService", tag + " - " + message, e);
    }

    @Override
    public final void c() {

    }
}
