/*
 * Base for Releasable types whose release and final close both do nothing.
 */
package unnamed;

public abstract class AbstractReleasable<T> implements Releasable<T> {
    @Override
    public void release(T instance) {
    }

    @Override
    public final void close() {
    }
}
