/*
 * Frames a text or binary packet for the engine.io encoder: it builds a header and passes header
 * plus payload to the delegate callback as one byte array.
 */
package unnamed;

import kotlin.collections.ArraysKt;
import io.socket.engineio.parser.Parser;
import java.io.Serializable;

public final class LengthPrefixedEncoder
implements Parser.EncodeCallback<Serializable> {
    public final Parser.EncodeCallback delegate;

    public LengthPrefixedEncoder(Parser.EncodeCallback batchEncodeCallback) {
        this.delegate = batchEncodeCallback;
    }

    // header: type byte (0 = text, 1 = binary), the length as decimal digits, then -1
    @Override
    public final void call(Serializable serializable) {
        boolean bl = serializable instanceof String;
        int n = 0;
        if (bl) {
            String string = (String)serializable;
            String string2 = String.valueOf(string.length());
            byte[] byArray = new byte[string2.length() + 2];
            byArray[0] = 0;
            int n2 = 0;
            while (n2 < string2.length()) {
                // Each digit character becomes its numeric value, so the text "hi" (length 2) gets
                // the header 0, 2, -1, and length 12 gives digits 1 and 2.
                byArray[n2 + 1] = (byte)Character.getNumericValue(string2.charAt(n2));
                ++n2;
            }
            byArray[byArray.length - 1] = -1;
            Parser.EncodeCallback callback = this.delegate;
            byte[][] parts = new byte[2][];
            parts[0] = byArray;
            byte[] content = new byte[string.length()];
            while (n < content.length) {
                // Each UTF-16 index yields a code point cast to one byte, so the body has as many
                // bytes as the string has chars.
                content[n] = (byte)Character.codePointAt(string, n);
                ++n;
            }
            parts[1] = content;
            callback.call(ArraysKt.plus(parts[0], parts[1]));
            return;
        }
        // Any non-String value is cast to byte[], so other Serializable types throw
        // ClassCastException here.
        byte[] bytes = (byte[])serializable;
        String string = String.valueOf(bytes.length);
        byte[] header = new byte[string.length() + 2];
        header[0] = 1;
        while (n < string.length()) {
            header[n + 1] = (byte)Character.getNumericValue(string.charAt(n));
            ++n;
        }
        header[header.length - 1] = -1;
        this.delegate.call(ArraysKt.plus(header, bytes));
    }
}
