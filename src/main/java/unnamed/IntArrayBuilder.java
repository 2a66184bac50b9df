/*
 * Grows an int buffer and copies out its filled prefix. The array passed in counts as already
 * full, so size starts at its length.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class IntArrayBuilder extends PrimitiveArrayBuilder<int[]> {

    public int[] buffer;
    public int size;

    public IntArrayBuilder(int[] bufferWithData) {
        Intrinsics.checkNotNullParameter(bufferWithData, "bufferWithData");
        this.buffer = bufferWithData;
        this.size = bufferWithData.length;
        this.ensureCapacity(10);
    }


    @Override
    public final void ensureCapacity(int requiredCapacity) {
        if (buffer .length < requiredCapacity) {
            int doubled = this.buffer.length * 2;
            // Grows to the larger of double the length and the request: length 3 asked for 10 gets
            // 10, and length 8 asked for 10 gets 16.
            this.buffer = Arrays.copyOf(this.buffer, doubled >= requiredCapacity ? doubled : requiredCapacity);
        }

    }

    @Override
    public final int getPosition() {
        return this.size;
    }

    @Override
    public final Object build() {
        int[] result = Arrays.copyOf(this.buffer, this.size);
        Intrinsics.checkNotNullExpressionValue(result, "copyOf(this, newSize)");
        return result;
    }
}
