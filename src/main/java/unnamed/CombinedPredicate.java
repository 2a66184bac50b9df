package unnamed;

import org.apache.commons.lang3.function.FailablePredicate;

/**
 * With kind 0, test applies testBoth to first and second. Any other kind uses testEither.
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
	 * and, negate and or ignore kind. Both branches build the same composition around this.
	 */
	public final FailablePredicate and(FailablePredicate predicate) {
		switch(kind)
		{
			case 0:
				return PredicateOps.and(this, predicate);

			default:
				return PredicateOps.and(this, predicate);
		}
	}

	public final FailablePredicate negate() {
		switch(kind)
		{
			case 0:
				return PredicateOps.negate(this);

			default:
				return PredicateOps.negate(this);
		}
	}

	public final FailablePredicate or(FailablePredicate predicate) {
		switch(kind)
		{
			case 0:
				return PredicateOps.or(this, predicate);

			default:
				return PredicateOps.or(this, predicate);
		}
	}

	public final boolean test(Object object)
	{
		switch(kind)
		{
			case 0:
				return PredicateOps.testBoth(this.first, this.second, object);

			default:
				return PredicateOps.testEither(this.first, this.second, object);
		}
	}
}
