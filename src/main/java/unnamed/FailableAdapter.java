/*
 * Packs many Commons Lang failable functional interfaces into one class whose instances are told
 * apart by the kind number given at construction. Only test(Object), test(long), test(int),
 * applyAsLong(long) and applyAsInt(int) branch on kind, choosing between a kind-specific helper
 * (kinds 18, 9, 1, 13 and 5) and a default helper. The composition methods pass this instance to
 * the same helper on both branches. Every other method ignores kind and forwards its arguments
 * straight to a static helper in the matching class ending in 2, and applyAsLong(Object) always
 * yields 0.
 */
package unnamed;

import org.apache.commons.lang3.function.FailableIntFunction;
import org.apache.commons.lang3.function.FailableIntPredicate;
import org.apache.commons.lang3.function.FailableIntToDoubleFunction;
import org.apache.commons.lang3.function.FailableIntToLongFunction;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.apache.commons.lang3.function.FailableLongConsumer;
import org.apache.commons.lang3.function.FailableLongFunction;
import org.apache.commons.lang3.function.FailableLongPredicate;
import org.apache.commons.lang3.function.FailableLongToDoubleFunction;
import org.apache.commons.lang3.function.FailableLongToIntFunction;
import org.apache.commons.lang3.function.FailableLongUnaryOperator;
import org.apache.commons.lang3.function.FailableObjDoubleConsumer;
import org.apache.commons.lang3.function.FailableObjIntConsumer;
import org.apache.commons.lang3.function.FailableObjLongConsumer;
import org.apache.commons.lang3.function.FailablePredicate;
import org.apache.commons.lang3.function.FailableToDoubleBiFunction;
import org.apache.commons.lang3.function.FailableToDoubleFunction;
import org.apache.commons.lang3.function.FailableToIntBiFunction;
import org.apache.commons.lang3.function.FailableToIntFunction;
import org.apache.commons.lang3.function.FailableToLongBiFunction;
import org.apache.commons.lang3.function.FailableToLongFunction;

/**
 * Raw interface types are implemented, so parameters and results are plain Object or primitives
 * and no generic type checks apply.
 */
public final class FailableAdapter implements
        FailableIntFunction,
        FailableToLongFunction,
        FailableIntPredicate,
        FailablePredicate,
        FailableLongPredicate,
        FailableToIntFunction,
        FailableToIntBiFunction,
        FailableToLongBiFunction,
        FailableIntUnaryOperator,
        FailableIntToDoubleFunction,
        FailableIntToLongFunction,
        FailableToDoubleFunction,
        FailableObjDoubleConsumer,
        FailableToDoubleBiFunction,
        FailableObjIntConsumer,
        FailableObjLongConsumer,
        FailableLongUnaryOperator,
        FailableLongToIntFunction,
        FailableLongToDoubleFunction,
        FailableLongFunction,
        FailableLongConsumer {

    // Selects which of the shared implementations this instance stands for.
    public final int kind;

    /**
     * Any int is accepted, and a kind that matches no case gets the default helper in every
     * switch. For example, new FailableAdapter(18).test(5L) uses testDefaultKind, because 18 is a
     * case only of the Object predicate.
     */
    public FailableAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final FailablePredicate negate() {
        // Both branches hand this instance to the same negate helper, so the call is identical for
        // every kind; kind matters only later, when test(Object) switches on it.
        switch (this.kind) {
            case 18:
                return FailablePredicate2.negate(this);
            default:
                return FailablePredicate2.negate(this);
        }
    }

    @Override
    public final FailablePredicate and(FailablePredicate other) {
        // As with negate, kind 18 and the default reach the same helper, which receives both this
        // adapter and other.
        switch (this.kind) {
            case 18:
                return FailablePredicate2.and(this, other);
            default:
                return FailablePredicate2.and(this, other);
        }
    }

    @Override
    public final FailablePredicate or(FailablePredicate other) {
        switch (this.kind) {
            case 18:
                return FailablePredicate2.or(this, other);
            default:
                return FailablePredicate2.or(this, other);
        }
    }

    @Override
    public final boolean test(Object object) {
        // Kind 18 selects testKind18, and every other kind, including 9 and 1, uses
        // testDefaultKind. One instance can therefore answer the three test overloads through
        // different helpers.
        switch (this.kind) {
            case 18:
                return FailablePredicate2.testKind18(object);
            default:
                return FailablePredicate2.testDefaultKind(object);
        }
    }

    @Override
    public final FailableLongPredicate negateLong() {
        // Same helper on both branches; only test(long) below depends on kind 9.
        switch (this.kind) {
            case 9:
                return FailableLongPredicate2.negate(this);
            default:
                return FailableLongPredicate2.negate(this);
        }
    }

    @Override
    public final FailableLongPredicate and(FailableLongPredicate other) {
        switch (this.kind) {
            case 9:
                return FailableLongPredicate2.and(this, other);
            default:
                return FailableLongPredicate2.and(this, other);
        }
    }

    @Override
    public final FailableLongPredicate or(FailableLongPredicate other) {
        switch (this.kind) {
            case 9:
                return FailableLongPredicate2.or(this, other);
            default:
                return FailableLongPredicate2.or(this, other);
        }
    }

    @Override
    public final boolean test(long value) {
        // Kind 9 selects testKind9, and any other kind uses the default long test.
        switch (this.kind) {
            case 9:
                return FailableLongPredicate2.testKind9(value);
            default:
                return FailableLongPredicate2.testDefaultKind(value);
        }
    }

    @Override
    public final FailableIntPredicate negateInt() {
        // Same helper on both branches; only test(int) below depends on kind 1.
        switch (this.kind) {
            case 1:
                return FailableIntPredicate2.negate(this);
            default:
                return FailableIntPredicate2.negate(this);
        }
    }

    @Override
    public final FailableIntPredicate and(FailableIntPredicate other) {
        switch (this.kind) {
            case 1:
                return FailableIntPredicate2.and(this, other);
            default:
                return FailableIntPredicate2.and(this, other);
        }
    }

    @Override
    public final FailableIntPredicate or(FailableIntPredicate other) {
        switch (this.kind) {
            case 1:
                return FailableIntPredicate2.or(this, other);
            default:
                return FailableIntPredicate2.or(this, other);
        }
    }

    @Override
    public final boolean test(int value) {
        // Kind 1 selects testKind1, and any other kind uses the default int test.
        switch (this.kind) {
            case 1:
                return FailableIntPredicate2.testKind1(value);
            default:
                return FailableIntPredicate2.testDefaultKind(value);
        }
    }

    @Override
    public final FailableLongUnaryOperator andThen(FailableLongUnaryOperator v) {
        // Passes this adapter and v to the same helper on both branches; only applyAsLong(long)
        // below depends on kind 13.
        switch (this.kind) {
            case 13:
                return FailableLongUnaryOperators2.andThen(this, v);
            default:
                return FailableLongUnaryOperators2.andThen(this, v);
        }
    }

    @Override
    public final FailableLongUnaryOperator compose(FailableLongUnaryOperator v) {
        switch (this.kind) {
            case 13:
                return FailableLongUnaryOperators2.compose(this, v);
            default:
                return FailableLongUnaryOperators2.compose(this, v);
        }
    }

    @Override
    public final long applyAsLong(long value) {
        // Kind 13 selects applyKind13, and any other kind uses applyDefaultKind.
        switch (this.kind) {
            case 13:
                return FailableLongUnaryOperators2.applyKind13(value);
            default:
                return FailableLongUnaryOperators2.applyDefaultKind(value);
        }
    }

    /**
     * An int argument resolves to applyAsInt(int) below, so only a long-typed argument reaches
     * this overload, which ignores kind.
     */
    @Override
    public final int applyAsInt(long left) {
        return FailableLongToIntFunction2.applyAsInt(left);
    }

    @Override
    public final FailableIntUnaryOperator andThen(FailableIntUnaryOperator v) {
        // Same helper on both branches; only applyAsInt(int) below depends on kind 5.
        switch (this.kind) {
            case 5:
                return FailableIntUnaryOperators2.andThen(this, v);
            default:
                return FailableIntUnaryOperators2.andThen(this, v);
        }
    }

    @Override
    public final FailableIntUnaryOperator compose(FailableIntUnaryOperator v) {
        switch (this.kind) {
            case 5:
                return FailableIntUnaryOperators2.compose(this, v);
            default:
                return FailableIntUnaryOperators2.compose(this, v);
        }
    }

    @Override
    public final int applyAsInt(int value) {
        // Kind 5 selects applyKind5, and any other kind uses applyDefaultKind.
        switch (this.kind) {
            case 5:
                return FailableIntUnaryOperators2.applyKind5(value);
            default:
                return FailableIntUnaryOperators2.applyDefaultKind(value);
        }
    }

    /**
     * The applyAsDouble overloads for int, long, Object and two Objects all ignore kind and
     * forward their arguments unchanged.
     */
    @Override
    public final double applyAsDouble(int left) {
        return FailableIntToDoubleFunction2.applyAsDouble(left);
    }

    /**
     * apply has separate int and long overloads, chosen by the argument's static type, and neither
     * branches on kind.
     */
    @Override
    public final Object apply(int left) {
        return FailableIntFunction2.apply(left);
    }

    @Override
    public final long applyAsLong(int left) {
        return FailableIntToLongFunction2.applyAsLong(left);
    }

    @Override
    public final double applyAsDouble(long left) {
        return FailableLongToDoubleFunction2.applyAsDouble(left);
    }

    /**
     * The one- and two-argument Object overloads of applyAsInt and applyAsLong forward to
     * different helpers, so the number of arguments picks the behaviour.
     */
    @Override
    public final int applyAsInt(Object object, Object v2) {
        return FailableToIntBiFunction2.applyAsInt(object, v2);
    }

    @Override
    public final int applyAsInt(Object object) {
        return FailableToIntFunction2.applyAsInt(object);
    }

    /**
     * The consumer overloads return nothing and catch nothing, so any exception thrown by a helper
     * reaches the caller.
     */
    @Override
    public final void accept(long v1) {
        FailableLongConsumer2.accept(v1);
    }

    /**
     * Unlike the other composition methods, this one has no kind switch.
     */
    @Override
    public final FailableLongConsumer andThen(FailableLongConsumer v) {
        return FailableLongConsumer2.andThen(this, v);
    }

    @Override
    public final long applyAsLong(Object value, Object v2) {
        return FailableToLongBiFunction2.applyAsLong(value, v2);
    }

    @Override
    public final Object apply(long left) {
        return FailableLongFunction2.apply(left);
    }

    @Override
    public final void accept(Object obj, double value) {
        FailableObjDoubleConsumer2.accept(obj, value);
    }

    @Override
    public final void accept(Object obj, long value) {
        FailableObjLongConsumer2.accept(obj, value);
    }

    @Override
    public final void accept(Object obj, int value) {
        FailableObjIntConsumer2.accept(obj, value);
    }

    @Override
    public final double applyAsDouble(Object first, Object second) {
        return FailableToDoubleBiFunction2.applyAsDouble(first, second);
    }

    @Override
    public final double applyAsDouble(Object value) {
        return FailableToDoubleFunction2.applyAsDouble(value);
    }

    /**
     * Ignores both kind and its argument, because FailableDefaults.zeroLong returns 0 for every
     * input, including null.
     */
    @Override
    public final long applyAsLong(Object value) {
        return FailableDefaults.zeroLong(value);
    }

}
