/*
 * Adapts one of two commons-lang failable predicate types to BiPredicate: kind 0 treats delegate
 * as Functions.FailableBiPredicate, any other kind as function.FailableBiPredicate.
 */
package unnamed;

import java.util.function.BiPredicate;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiPredicate;

public final class BiPredicateAdapter implements BiPredicate {
    public final int kind;
    public final Object delegate;

    public BiPredicateAdapter(final Object delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public boolean test(final Object t, final Object u) {
        switch (kind) {
            case 0: {
                // Checked exceptions from the delegate are rethrown unchecked.
                return Functions.test((Functions.FailableBiPredicate) this.delegate, t, u);
            }
            default: {
                // A delegate of the wrong type for its kind fails here with ClassCastException.
                return Failable.test((FailableBiPredicate) this.delegate, t, u);
            }
        }
    }
}
