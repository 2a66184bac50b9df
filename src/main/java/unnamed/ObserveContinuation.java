package unnamed;

@DebugMetadata(c = "io.ktor.client.plugins.logging.ObservingUtilsKt", f = "ObservingUtils.kt", l = {14}, m = "observe")
public final class ObserveContinuation extends ContinuationImpl {
    public ObserveReceiver receiver;
    public ObserveArgument argument;
    public Object result;
    public int label;

    public ObserveContinuation(Continuation<? super ObserveContinuation> continuation) {
        super((Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ObservingUtilsKt.observe(null, null, this);
    }
}
