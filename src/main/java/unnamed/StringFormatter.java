/*
 * Closes a caller's builder with a value and a suffix.
 */
package unnamed;

/** Finishes a started StringBuilder with a value and a suffix. */
public final class StringFormatter {

    private StringFormatter() {
    }

    public static String concat(StringBuilder builder, Object value, String suffix) {
        // Appends to the caller's builder itself, so it keeps the text after this returns.
        return builder.append(value).append(suffix).toString();
    }
}
