/*
 * Wraps a short array and a fill position, growing the array as needed.
 */
package unnamed;

import java.util.Arrays;

/** Builder of a short array; it starts from an existing array and appends after its elements. */
public final class ShortArrayBuilder extends PrimitiveArrayBuilder<short[]> {
    public short[] buffer;
    public int position;

    public ShortArrayBuilder(short[] bufferWithData) {
        this.buffer = bufferWithData;
        // The position starts at the given array's length, so its elements count as already built.
        this.position = bufferWithData.length;
        // Makes room for at least 10 elements: a 3-element array grows to 10, a 12-element one is
        // kept.
        ensureCapacity(10);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void ensureCapacity(int requiredCapacity) {
        if (buffer.length < requiredCapacity) {
            // Capacity at least doubles: 10 needed with 4 present gives 10, and 9 needed with 8
            // present gives 16.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, requiredCapacity));
        }
    }

    @Override
    public Object build() {
        // The result is cut at position, so spare capacity is dropped.
        return Arrays.copyOf(buffer, position);
    }
}
