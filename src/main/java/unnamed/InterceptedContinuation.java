package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedContinuation extends BaseResumable {
   private transient Resumable<Object> intercepted;
   private final ExecutionContext _context;

   public InterceptedContinuation(Resumable<Object> completion) {
      // With a null completion the context is null too, and the first getContext call fails its
      // null check.
      this(completion, completion != null ? completion.getContext() : null);
   }

   public InterceptedContinuation(Resumable<Object> completion, ExecutionContext context) {
      super(completion);
      this._context = context;
   }

   @Override
   public ExecutionContext getContext() {
      ExecutionContext context = this._context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   /**
    * Wraps once through the context's interceptor and caches the result. With no interceptor, or a
    * null wrapper, this instance itself is used.
    */
   public final Resumable<Object> intercepted() {
      Resumable intercepted = this.intercepted;
      if (intercepted == null) {
         Interceptor interceptor = this.getContext().get(Interceptor.Key.INSTANCE);
         if (interceptor == null || (intercepted = interceptor.intercept(this)) == null) {
            intercepted = this;
         }

         this.intercepted = intercepted;
      }

      return intercepted;
   }

   @Override
   public void releaseIntercepted() {
      Resumable<Object> intercepted = this.intercepted;
      // Only a wrapper made by the interceptor is handed back. The instance itself is never
      // released.
      if (intercepted != null && intercepted != this) {
         ExecutionContext context = this.getContext();
         int keyId = Interceptor.KEY_ID;
         ExecutionContext.Element element = context.get(Interceptor.Key.INSTANCE);
         Intrinsics.checkNotNull(element);
         ((Interceptor) element).release(intercepted);
      }

      // After release, intercepted() returns this marker instead of intercepting again.
      this.intercepted = CompletedResumable.COMPLETED;
   }
}
