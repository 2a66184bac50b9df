/*
 * One static helper that logs a throwable at error level.
 */
package unnamed;

import android.util.Log;

/** Reports a caught error to the log under a tag, after a context text. */
public final class ErrorNotifier {

    private ErrorNotifier() {
    }

    public static void report(Throwable e, StringBuilder context, String tag) {
        // The error is appended to the caller's builder, which changes in place; the throwable is
        // also passed, so its stack trace is logged.
        Log.e(tag, context.append(e).toString(), e);
    }
}
