/*
 * Coroutine context key that also receives results and creates values from a context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ResultFactory<S> extends CoroutineContext.Key {
    void onResult(Object result);

    S create(CoroutineContext callback);
}
