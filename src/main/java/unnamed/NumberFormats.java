/*
 * Uses Java's default text for doubles; for example, 2.0 becomes "2.0" and 1e10 becomes "1.0E10".
 */
package unnamed;

/** Number to text conversions. */
public final class NumberFormats {
    public static String formatDouble(double value) {
        return String.valueOf(value);
    }
}
