/*
 * Contract for pooled objects: hand an instance back with release, shut down with close.
 */
package unnamed;

/** Something that hands an instance back and can be closed. */
public interface Releasable<T> {
    void release(T instance);

    void close();
}
