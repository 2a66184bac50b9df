/*
 * Adapts a two-argument failable function, predicate or consumer held in target to supplier,
 * boolean supplier and runnable forms by binding first and second as its arguments. kind chooses
 * between the older commons-lang3 Functions types and the newer function-package types. Kind 1 for
 * get, 3 for getAsBoolean and 2 for run choose Functions, and any other value chooses Failable.
 * execute ignores all of this and persists an event as a synchronization critical section.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiConsumer;
import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableBiPredicate;
import org.apache.commons.lang3.function.FailableBooleanSupplier;
import org.apache.commons.lang3.function.FailableRunnable;
import org.apache.commons.lang3.function.FailableSupplier;

public final class DispatchTask implements SynchronizationGuard.CriticalSection, Functions.FailableSupplier,
        Functions.FailableRunnable, FailableBooleanSupplier, FailableSupplier, FailableRunnable {
    // Selects which wrapped call get(), getAsBoolean() and run() make
    public final int kind;
    /**
     * Must have the interface type that the called method and kind expect; a mismatch fails with
     * ClassCastException only when the call is made.
     */
    public final Object target;
    /**
     * Passed as the first argument of the wrapped call, with second as the second argument.
     */
    public final Object first;
    public final Object second;

    public DispatchTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Ignores kind; the fields must hold an EventScheduler, a TransportContext and an
     * EventInternal.
     */
    @Override
    public final Object execute() {
        return EventScheduler.persist((EventScheduler) target, (TransportContext) first, (EventInternal) second);
    }

    @Override
    public final Object get() {
        // Example: kind 1 casts target to Functions.FailableBiFunction; kind 2 or 3 on get() falls
        // to the default branch and casts to the function-package FailableBiFunction.
        switch (kind) {
            case 1:
                // Both helpers call the function with first and second and rethrow any checked
                // exception as an unchecked one.
                return Functions.apply((Functions.FailableBiFunction) target, first, second);
            default:
                return Failable.apply((FailableBiFunction) target, first, second);
        }
    }

    @Override
    public final boolean getAsBoolean() {
        switch (kind) {
            case 3:
                return Functions.test((Functions.FailableBiPredicate) target, first, second);
            default:
                return Failable.test((FailableBiPredicate) target, first, second);
        }
    }

    @Override
    public final void run() {
        // Only kind 2 takes the Functions consumer; every other kind casts target to the
        // function-package FailableBiConsumer.
        switch (kind) {
            case 2:
                Functions.accept((Functions.FailableBiConsumer) target, first, second);
                return;
            default:
                Failable.accept((FailableBiConsumer) target, first, second);
                return;
        }
    }
}
