package unnamed;

/** Joins log parts into one line. */
public final class DebugLog {

    private DebugLog() {
    }

    public static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
