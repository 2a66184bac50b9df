/*
 * Holds one bit per element of a serial descriptor, the first 64 in bits and any further ones in
 * words, with a predicate kept for per-element checks. The constructor presets to 1 every bit
 * beyond the element count, so only real element positions start at 0.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FlagSet {
    public final SerialDescriptor descriptor;
    public final Function2<SerialDescriptor, Integer, Boolean> predicate;
    public long bits;
    public final long[] words;
    @Deprecated
    public static final long[] EMPTY = new long[0];

    public FlagSet(SerialDescriptor elementDescriptor, Function2 elementCheck) {
        Intrinsics.checkNotNullParameter(elementDescriptor, "descriptor");
        this.descriptor = elementDescriptor;
        this.predicate = elementCheck;
        int n = elementDescriptor.getElementsCount();
        if (n <= 64) {
            // Java masks a long shift count to six bits, so -1L<<64 would stay -1L; 64 elements
            // are therefore special-cased to 0. For n = 3, -1L<<3 leaves bits 0 to 2 clear and all
            // higher bits set.
            long l = n == 64 ? 0 : -1L << n;
            this.bits = l;
            this.words = EMPTY;
            return;
        }
        this.bits = 0L;
        // Each extra word covers 64 further elements; for n = 100, 99>>>6 gives one word for
        // elements 64 to 127, and the shift by 100 acts as a shift by 36, setting the bits for
        // elements 100 to 127.
        long[] arrl = new long[n - 1 >>> 6];
        if ((n & 63) != 0) {
            arrl[arrl.length - 1] = -1L << n;
        }
        this.words = arrl;
    }
}
