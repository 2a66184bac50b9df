/*
 * Builds two static byte sets once, when the class loads, and adds a formatter. A caller checks a
 * byte's membership to decide whether it may stay as it is or must go through percentEncode.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Bytes that may stand unencoded in a URL, and percent-encoding of the others. */
public final class UrlSafeChars {
    /** Letters and digits. */
    public static final Set<Byte> SAFE = new HashSet<>();
    /** URL punctuation, left as it is unless full encoding is asked for. */
    public static final Set<Byte> OPTIONAL_SAFE = new HashSet<>();

    static {
        for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray()) {
            // The cast to byte loses nothing, because every character here is ASCII.
            SAFE.add((byte) c);
        }
        for (char c : ":/?#[]@!$&'()*,;=-._~+".toCharArray()) {
            OPTIONAL_SAFE.add((byte) c);
        }
    }

    /** "%" and two upper-case hex digits, e.g. 0x2F gives "%2F". */
    public static String percentEncode(byte value) {
        // The mask turns the signed byte into a value from 0 to 255, so the byte -23 is formatted
        // as 233 and gives "%E9".
        return String.format("%%%02X", value & 0xFF);
    }
}
