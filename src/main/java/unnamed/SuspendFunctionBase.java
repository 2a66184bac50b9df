/*
 * Subclasses implement reset to bind a new receiver and completion continuation before the
 * function runs again.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** A suspending function of T to R whose receiver and completion can be set again. */
public abstract class SuspendFunctionBase<T, R> {
    public abstract void reset(Unit receiver, Continuation completion);
}
