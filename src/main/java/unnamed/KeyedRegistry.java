/*
 * Each registry holds an insertion-ordered map of entries, and DefaultRegistry supplies one shared
 * instance created once when that nested class initialises.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class KeyedRegistry {
    public final LinkedHashMap entries = new LinkedHashMap();

    public static final class DefaultRegistry extends KeyedRegistry {
        public static final DefaultRegistry INSTANCE;

        static {
            INSTANCE = new DefaultRegistry();
        }
    }
}
