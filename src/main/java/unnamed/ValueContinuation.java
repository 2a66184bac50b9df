package unnamed;

public class ValueContinuation<E> extends PendingSend {

   public final E value;
   public final CancellableContinuation<ContextElement> continuation;


   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getClass().getSimpleName());
      builder.append('@');
      builder.append(ObjectIds.hexAddress(this));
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

   /**
    * The continuation is resumed with a failure that carries the channel's close cause.
    */
   public final void resumeWithResult(Closed<?> closed) {
      continuation.resumeWith(CapacityHelper.failure(closed.getCloseCause()));
   }

   public final CancelHandle getCancelHandle() {
      // tryResume returns null when the continuation can no longer be resumed; only then is no
      // handle returned.
      return continuation.tryResume(ContextElement.INSTANCE) == null?null:LocationSender.RESUME_TOKEN;
   }
}
