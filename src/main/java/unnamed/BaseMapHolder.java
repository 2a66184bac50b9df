/*
 * Holds a view model's clearable state: values under string tags and a set of closeables, closed
 * before onCleared is called.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * A view model's clearable state as ResourceRegistry clears it (lifecycle's ViewModel keeps its own
 * private): values kept under tags and added closeables, all closed when the holder is cleared.
 */
public class BaseMapHolder {
    public volatile boolean cleared;
    public final HashMap<String, Object> taggedValues = new HashMap<>();
    /**
     * A LinkedHashSet keeps insertion order and ignores a closeable that is added twice.
     */
    public final LinkedHashSet<Closeable> closeables = new LinkedHashSet<>();

    /** Closes value when it is Closeable; a failure to close is rethrown unchecked. */
    public static void closeValue(Object value) {
        // Values that are not Closeable, including null, are left untouched.
        if (value instanceof Closeable) {
            try {
                ((Closeable) value).close();
            } catch (IOException e) {
                // Wrapping the IOException lets callers close values without declaring a checked
                // exception.
                throw new RuntimeException(e);
            }
        }
    }

    /** Called after the holder's values are closed; subclasses release what else they hold. */
    public void onCleared() {
    }
}
