/*
 * Abstract growable store for primitive elements: subclasses track a write position, grow their
 * backing array on demand and copy out a trimmed array.
 */
package unnamed;

/** Growable buffer of a primitive array that is built into an array of exactly its size. */
public abstract class PrimitiveArrayBuilder<A> {
    public abstract int getPosition();

    public abstract void ensureCapacity(int requiredCapacity);

    public abstract Object build();

    /** Makes room for one more element. */
    public static void ensureCapacityDefault(PrimitiveArrayBuilder<?> builder) {
        // Position 4 asks for capacity 5; the subclass decides how far it actually grows.
        builder.ensureCapacity(builder.getPosition() + 1);
    }
}
