/*
 * Delivers a font load's result to a FontRequestCallback through a Handler, so the callback runs
 * on the handler's thread rather than on the loading thread.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

/**
 * Hands a font load's result to its callback on the callback's handler (core's CallbackWithHandler,
 * which does this, is package-private).
 */
public final class ResultSink {
    public final FontRequestCallback callback;
    public final Handler handler;

    public ResultSink(FontRequestCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    /** The typeface when the load worked, else its failure code. */
    public void deliver(ConfigLoader.Result result) {
        // Both values are read into locals before posting, so the posted lambdas never read result
        // later.
        Typeface typeface = result.fontTypeface;
        int code = result.result;
        // Any code other than RESULT_OK reaches the callback as the failure reason.
        if (code == FontRequestCallback.RESULT_OK) {
            // post returns at once; the callback runs later on the handler's looper.
            handler.post(() -> callback.onTypefaceRetrieved(typeface));
        } else {
            handler.post(() -> callback.onTypefaceRequestFailed(code));
        }
    }
}
