/*
 * Not final, so it can be subclassed; the reference is fixed at construction.
 */
package unnamed;

/** Holds one wrapped object. */
public class ObjectWrapper {
    public final Object wrapped;

    public ObjectWrapper(Object wrapped) {
        this.wrapped = wrapped;
    }
}
