/*
 * Two-argument Kotlin suspend lambda that reports whether its first argument is non-null. invoke
 * calls create, which stores the first argument in input and takes the second as the continuation.
 * It then runs invokeSuspend on the new instance at once, so the lambda returns its Boolean
 * without suspending.
 */
package unnamed;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;

@DebugMetadata(c = "io.ktor.serialization.ContentConverterKt$deserialize$result$3", f = "ContentConverter.kt", l = {}, m = "invokeSuspend")
public final class DeserializeResultCollector extends SuspendLambda implements Function2<Object, Object, Object> {
	public Object input;

	public DeserializeResultCollector(Continuation<? super DeserializeResultCollector> continuation) {
		super(2, (Continuation) continuation);
	}

	@Override
	public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
		DeserializeResultCollector collector = new DeserializeResultCollector((Continuation) continuation);
		collector.input = obj;
		return (Continuation<Unit>) (Continuation) collector;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		return ((DeserializeResultCollector) (Object) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		// A failed Result passed in is rethrown here, before the null check runs.
		ResultKt.throwOnFailure(obj);
		return input != null;
	}
}
