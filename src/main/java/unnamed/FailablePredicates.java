/*
 * Static helpers that combine or negate Apache Commons FailableBiPredicate instances, plus
 * constant predicates and two-argument functions fixed at true or false. The and, or and negate
 * methods return lambdas that call testAnd, testOr and testNot, so nothing is evaluated until the
 * composite predicate is tested.
 */
package unnamed;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiPredicate;

public final class FailablePredicates<T, U, E extends Throwable> {
    public static boolean alwaysFalse(Object obj, Object obj2) {
        return false;
    }

    public static boolean alwaysTrue(Object obj, Object obj2) {
        return true;
    }

    /**
     * Only the second predicate is null-checked here. A null first predicate is not caught until
     * the composite is tested, and then fails with a NullPointerException inside testAnd.
     */
    public static FailableBiPredicate and(final FailableBiPredicate failableBiPredicate, FailableBiPredicate failableBiPredicate2) {
        Objects.requireNonNull(failableBiPredicate2);
        return (obj, obj2) -> testAnd(failableBiPredicate, failableBiPredicate2, obj, obj2);
    }

    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> falsePredicate() {
        return FailableBiPredicate.FALSE;
    }

    public static FailableBiPredicate negate(FailableBiPredicate failableBiPredicate) {
        return (obj, obj2) -> testNot(failableBiPredicate, obj, obj2);
    }

    public static FailableBiPredicate or(FailableBiPredicate failableBiPredicate, FailableBiPredicate failableBiPredicate2) {
        Objects.requireNonNull(failableBiPredicate2);
        return (obj, obj2) -> testOr(failableBiPredicate, failableBiPredicate2, obj, obj2);
    }

    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> truePredicate() {
        return FailableBiPredicate.TRUE;
    }

    /**
     * The && short-circuits: when the first test is false, the second predicate is never called
     * and cannot throw.
     */
    public static boolean testAnd(FailableBiPredicate failableBiPredicate, FailableBiPredicate failableBiPredicate2, Object obj, Object obj2) throws Throwable {
        return failableBiPredicate.test(obj, obj2) && failableBiPredicate2.test(obj, obj2);
    }

    public static boolean testNot(FailableBiPredicate failableBiPredicate, Object obj, Object obj2) throws Throwable {
        return !failableBiPredicate.test(obj, obj2);
    }

    /**
     * The || short-circuits: when the first test is true, the second predicate is skipped.
     */
    public static boolean testOr(FailableBiPredicate failableBiPredicate, FailableBiPredicate failableBiPredicate2, Object obj, Object obj2) throws Throwable {
        return failableBiPredicate.test(obj, obj2) || failableBiPredicate2.test(obj, obj2);
    }
}
