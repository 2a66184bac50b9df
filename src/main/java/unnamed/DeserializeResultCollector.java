package unnamed;

@DebugInfo(c = "io.ktor.serialization.ContentConverterKt$deserialize$result$3", f = "ContentConverter.kt", l = {}, m = "invokeSuspend")
public final class DeserializeResultCollector extends SuspendBlock implements Function2 {
	public Object input;

	public DeserializeResultCollector(Continuation<? super DeserializeResultCollector> continuation) {
		super(2, (Continuation) continuation);
	}

	@Override
	public final Continuation<ContextElement> create(Object obj, Continuation<?> continuation) {
		DeserializeResultCollector collector = new DeserializeResultCollector((Continuation) continuation);
		collector.input = obj;
		return (Continuation<ContextElement>) (Continuation) collector;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		// Each call builds a fresh instance that holds obj, then runs it immediately.
		return ((DeserializeResultCollector) (Object) create(obj, (Continuation) obj2)).invokeSuspend(ContextElement.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		CapacityHelper.checkResult(obj);
		// The result is whether the input was non-null, boxed as a Boolean.
		return input != null;
	}
}
