/*
 * Base for coroutine continuation lambdas that always report arity 3. With no completion, toString
 * renders the object as a lambda through Reflection; with one, it uses the continuation's own
 * text.
 */
package unnamed;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.FunctionBase;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class ArityLambda extends ContinuationImpl implements FunctionBase<Object> {
	public final int arity;

	public @Override String toString() {
		if (getCompletion() == null) {
			String renderLambdaToString = Reflection.renderLambdaToString(this);
			Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
			return renderLambdaToString;
		}
		return super.toString();
	}

	public ArityLambda(Continuation completion) {
		super(completion);
		// Fixed for every instance, whatever the subclass.
		arity = 3;
	}

	public @Override int getArity() {
		return arity;
	}
}
