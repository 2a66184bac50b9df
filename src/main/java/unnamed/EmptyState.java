/*
 * Job state for an active job that has no handler list yet.
 */
package unnamed;

import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.NodeList;

/** The state of an active job that has no handlers yet. */
public final class EmptyState implements Incomplete {
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public NodeList getList() {
        // No list exists in this state, so callers get null.
        return null;
    }
}
