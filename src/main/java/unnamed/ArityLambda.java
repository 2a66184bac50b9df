package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class ArityLambda extends ky0 implements Continuation3<Object> {
	public final int arity;

	public @Override String toString() {
		// Only a lambda without a completion is rendered in lambda form; otherwise the inherited
		// text is used.
		if (getCompletion() == null) {
			LambdaRenderer.factory.getClass();
			String renderLambdaToString = LambdaStringifier.render(this);
			Intrinsics.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(this)");
			return renderLambdaToString;
		}
		return super.toString();
	}

	public ArityLambda(Continuation completion) {
		super(completion);
		// Arity is always 3, whatever completion is passed.
		arity = 3;
	}

	public @Override int getArity() {
		return arity;
	}
}
