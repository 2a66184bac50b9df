package unnamed;

@DebugMetadata(c = "io.ktor.client.engine.HttpClientEngine$DefaultImpls", f = "HttpClientEngine.kt", l = {
		91, 100 }, m = "executeWithinCallContext")
public final class ExecuteWithinCallContextContinuation extends InterceptedContinuation {
	public HttpClientEngineDefaults engine;
	public e30 argument;
	public Object result;
	public int label;

	// Keeps the resumed value and flags the state so the suspend call resumes instead of restarting.
	public @Override Object invokeSuspend(Object result) {
		this.result = result;
		// Integer.MIN_VALUE sets only the top bit, so the suspension label kept in the lower bits
		// is preserved.
		this.label |= Integer.MIN_VALUE;
		// Null arguments are passed on purpose; the call resumes from the state held in this
		// continuation.
		return HttpClientEngineDefaults.INSTANCE.executeWithinCallContext(null, null, this);
	}

	public ExecuteWithinCallContextContinuation(Continuation<? super ExecuteWithinCallContextContinuation> continuation) {
		super((Continuation) continuation);
	}
}
