/*
 * Immutable pair of sizes for a buffer cache: the size it starts at and the largest it may reach.
 */
package unnamed;

/** Initial and maximum size of a buffer cache. */
public final class CacheSpec {
    public final int initialSize;
    public final int maxSize;

    public CacheSpec(int initialSize, int maxSize) {
        this.initialSize = initialSize;
        this.maxSize = maxSize;
    }
}
