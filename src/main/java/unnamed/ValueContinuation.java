/*
 * A pending send that holds a value and a CancellableContinuation over Unit. getCancelHandle tries
 * to resume the continuation with Unit, cancelContinuation completes that resume, and
 * resumeWithResult resumes it with a failure. toString prints the class name, hex address and
 * value.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlin.Unit;
import kotlin.ResultKt;

public class ValueContinuation<E> extends PendingSend {

   public final E value;
   public final CancellableContinuation<Unit> continuation;


   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getClass().getSimpleName());
      builder.append('@');
      builder.append(DebugStringsKt.getHexAddress(this));
      builder.append('(');
      builder.append(this.value);
      builder.append(')');
      return builder.toString();
   }

   public ValueContinuation(Object value, CancellableContinuationImpl continuation) {
      this.value = (E) value;
      this.continuation = continuation;
   }

   public final void cancelContinuation() {
      this.continuation.completeResume();
   }

   public final E getValue() {
      return this.value;
   }

   public final void resumeWithResult(Closed<?> closed) {
      // The continuation resumes with a failure result that wraps the closed channel's close
      // exception.
      continuation.resumeWith(ResultKt.createFailure(closed.getCloseException()));
   }

   public final CancelHandle getCancelHandle() {
      // tryResume returns null when the continuation can no longer be resumed, and this method
      // then returns null; otherwise it returns RESUME_TOKEN.
      return continuation.tryResume(Unit.INSTANCE) == null?null:LocationSender.RESUME_TOKEN;
   }
}
