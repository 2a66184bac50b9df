/*
 * Static helpers for starting and filling StringBuilders.
 */
package unnamed;

/** String building helpers the app code shares. */
public final class StringUtils {

    private StringUtils() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(Object first, Object second) {
        // String.valueOf makes null read as "null": (null, 5) gives "null5".
        return String.valueOf(first) + second;
    }

    public static StringBuilder appendAll(StringBuilder builder, Object... parts) {
        // Parts are appended in order into the caller's builder, which is then returned for
        // chaining.
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
