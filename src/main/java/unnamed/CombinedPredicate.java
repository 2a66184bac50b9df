/*
 * Joins two FailablePredicate instances into one, with kind choosing how test combines them.
 */
package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

/**
 * With kind 0, test needs both first and second to pass; any other kind needs either one.
 */
public final class CombinedPredicate implements FailablePredicate {
	public final FailablePredicate first;
	public final FailablePredicate second;

	public final int kind;


	public CombinedPredicate(FailablePredicate first, FailablePredicate second, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	/**
	 * and, negate and or delegate to the interface's default methods in both branches, so kind
	 * affects only test.
	 */
	public final FailablePredicate and(FailablePredicate predicate) {
		switch(kind)
		{
			case 0:
				return FailablePredicate.super.and(predicate);

			default:
				return FailablePredicate.super.and(predicate);
		}
	}

	public final FailablePredicate negate() {
		switch(kind)
		{
			case 0:
				return FailablePredicate.super.negate();

			default:
				return FailablePredicate.super.negate();
		}
	}

	public final FailablePredicate or(FailablePredicate predicate) {
		switch(kind)
		{
			case 0:
				return FailablePredicate.super.or(predicate);

			default:
				return FailablePredicate.super.or(predicate);
		}
	}

	/**
	 * Evaluation short-circuits: with kind 0 second runs only when first passes, otherwise only
	 * when first fails; a Throwable from either propagates.
	 */
	public final boolean test(Object object) throws Throwable
	{
		switch(kind)
		{
			case 0:
				return this.first.test(object) && this.second.test(object);

			default:
				return this.first.test(object) || this.second.test(object);
		}
	}
}
