/*
 * Recomputes the value of every entry in EntryCache.entries, updating each one under its own
 * monitor, then clears EntryCache.refreshing.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class CacheRefreshTask
implements Runnable {
    public CacheRefreshTask() {
    }

    @Override
    public final void run() {
        try {
            Iterator<EntryCache.Entry> iterator = ((ArrayList<EntryCache.Entry>) EntryCache.entries).iterator();
            while (iterator.hasNext()) {
                EntryCache.Entry entry = iterator.next();
                synchronized (entry) {
                    entry.value = EntryCache.compute(entry);
                }
            }
        }
        finally {
            // Placed in finally, so the flag is reset even when compute or the iteration throws.
            EntryCache.refreshing.set(false);
        }
    }
}
