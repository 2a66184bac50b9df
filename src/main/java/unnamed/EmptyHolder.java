/*
 * A stateless singleton ValueHolder for threads; callers use INSTANCE.
 */
package unnamed;

/** The holder of a thread that has none of its own. */
public final class EmptyHolder implements ValueHolder<Thread> {
    public static final EmptyHolder INSTANCE = new EmptyHolder();
}
