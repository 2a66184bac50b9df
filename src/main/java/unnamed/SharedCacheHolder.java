/*
 * Holds one process-wide ConcurrentHashMap, created once in the static initializer.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class SharedCacheHolder {
    public static final ConcurrentHashMap cache;

    static {
        ConcurrentHashMap map = new ConcurrentHashMap();
        cache = map;
    }
}
