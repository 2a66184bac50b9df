/*
 * Extends ResultFactory with a CoroutineContext definition and a next-level Chainable of the same
 * type.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface Chainable<S> extends ResultFactory<S> {
    CoroutineContext getDefinition();

    Chainable<S> getNextLevel();
}
