/*
 * Exposes DEFAULT_FLAGS, a constant that the static initializer sets to zero.
 */
package unnamed;

public final class ThreadLocalPool {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        ThreadLocal[] locals = new ThreadLocal[4];
        for (int i = 0; i < 4; i++) {
            locals[i] = new ThreadLocal();
        }
    }
}
