/*
 * A process-wide list of entries, each pairing a value supplier with its last value, plus a shared
 * AtomicBoolean that marks a refresh in progress.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

/** Cached values, each recomputed from its own source when the cache is refreshed. */
public final class EntryCache {
    public static final ArrayList<Entry> entries = new ArrayList<>();
    /** True while a refresh runs. */
    public static final AtomicBoolean refreshing = new AtomicBoolean();

    /**
     * Calls the entry's supplier and returns its result without storing it in value.
     */
    public static Object compute(Entry entry) {
        return entry.source.get();
    }

    public static final class Entry {
        public final Supplier<Object> source;
        /**
         * Null until a refresh assigns it.
         */
        public Object value;

        public Entry(Supplier<Object> source) {
            this.source = source;
        }
    }
}
