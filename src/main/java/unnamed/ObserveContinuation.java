/*
 * Holds the suspended state of the logging plugin's observe function: its receiver content, its
 * channel argument, the last result and a state label.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import io.ktor.utils.io.ByteWriteChannel;
import io.ktor.http.content.OutgoingContent;
import io.ktor.client.plugins.logging.ObservingUtilsKt;

@DebugMetadata(c = "io.ktor.client.plugins.logging.ObservingUtilsKt", f = "ObservingUtils.kt", l = {14}, m = "observe")
public final class ObserveContinuation extends ContinuationImpl {
    public OutgoingContent receiver;
    public ByteWriteChannel argument;
    public Object result;
    public int label;

    public ObserveContinuation(Continuation<? super ObserveContinuation> continuation) {
        super((Continuation) continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this object as resuming, so the re-entered observe
        // call continues from its saved state rather than starting over.
        this.label |= Integer.MIN_VALUE;
        return ObservingUtilsKt.observe(null, null, this);
    }
}
