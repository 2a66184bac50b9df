/*
 * One static helper that builds a single log line from any number of parts.
 */
package unnamed;

/** Joins log parts into one line. */
public final class DebugLog {

    private DebugLog() {
    }

    public static String join(Object... parts) {
        // Each call gets a fresh builder, so concurrent callers never share one.
        return StringUtils.appendAll(new StringBuilder(), parts).toString();
    }
}
