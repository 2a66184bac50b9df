/*
 * Encodes one byte per call into the shared builder. A space becomes '+' or "%20" depending on
 * spaceAsPlus. Bytes in UrlSafeChars.SAFE pass through unchanged, and bytes in OPTIONAL_SAFE pass
 * through only when encodeOptionalSafe is false. Every other byte goes through
 * UrlSafeChars.percentEncode.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SpaceEncodingInvoker extends Lambda implements Function1 {
    public final boolean spaceAsPlus;
    public final StringBuilder builder;
    public final boolean encodeOptionalSafe;

    @Override
    public final Object invoke(Object obj) {
        byte byteValue = ((Number) obj).byteValue();
        if (byteValue == ((byte) 32)) {
            if (spaceAsPlus) {
                builder.append('+');
            } else {
                builder.append("%20");
            }
        } else if (UrlSafeChars.SAFE.contains(byteValue) || (!encodeOptionalSafe && UrlSafeChars.OPTIONAL_SAFE.contains(byteValue))) {
            builder.append((char) byteValue);
        } else {
            builder.append(UrlSafeChars.percentEncode(byteValue));
        }
        // All output goes to the builder, and the return value is always Unit.
        return Unit.INSTANCE;
    }

    public SpaceEncodingInvoker(boolean spaceAsPlus, StringBuilder builder, boolean encodeOptionalSafe) {
        super(1);
        this.spaceAsPlus = spaceAsPlus;
        this.builder = builder;
        this.encodeOptionalSafe = encodeOptionalSafe;
    }
}
