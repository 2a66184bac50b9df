package unnamed;

/** Holds one value of T for the current thread. */
public interface ValueHolder<T> {
}
