/*
 * Forwards the upload service's log calls to Android Log under the tag "UploadService", with the
 * caller's tag prefixed to the message. Debug messages are dropped.
 */
package unnamed;

import android.util.Log;

import net.gotev.uploadservice.Logger;

public final class UploadLogger implements Logger.LoggerDelegate {

    @Override
    public final void error(String tag, String message) {
        Log.e("UploadService", tag + " - " + message);
    }

    @Override
    public final void info(String tag, String message) {
        Log.i("UploadService", tag + " - " + message);
    }

    @Override
    public final void error(String tag, String message, Throwable e) {
        Log.e("UploadService", tag + " - " + message, e);
    }

    @Override
    public final void debug(String tag, String message) {

    }
}
