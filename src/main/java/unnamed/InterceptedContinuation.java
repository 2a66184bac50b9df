/*
 * Base for coroutine continuations that caches the interceptor-wrapped form of itself.
 * intercepted() asks the context's ContinuationInterceptor once and reuses the answer.
 * releaseIntercepted() hands that wrapper back to the interceptor and then stores
 * CompletedContinuation in the slot. The context comes from the completion unless one is passed
 * in.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedContinuation extends BaseContinuationImpl {
   private transient Continuation<Object> intercepted;
   private final CoroutineContext _context;

   /**
    * A null completion leaves the context null, and getContext then fails its not-null check.
    */
   public InterceptedContinuation(Continuation<Object> completion) {
      this(completion, completion != null ? completion.getContext() : null);
   }

   public InterceptedContinuation(Continuation<Object> completion, CoroutineContext context) {
      super(completion);
      this._context = context;
   }

   @Override
   public CoroutineContext getContext() {
      CoroutineContext context = this._context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   public final Continuation<Object> intercepted() {
      Continuation intercepted = this.intercepted;
      if (intercepted == null) {
         ContinuationInterceptor interceptor = this.getContext().get(ContinuationInterceptor.Key);
         // With no interceptor, or a null result from it, the continuation stands for itself, so
         // the cached value is never null afterwards.
         if (interceptor == null || (intercepted = interceptor.interceptContinuation(this)) == null) {
            intercepted = this;
         }

         this.intercepted = intercepted;
      }

      return intercepted;
   }

   @Override
   public void releaseIntercepted() {
      Continuation<Object> intercepted = this.intercepted;
      // Release happens only for a real wrapper, and it requires the interceptor to still be in
      // the context.
      if (intercepted != null && intercepted != this) {
         CoroutineContext context = this.getContext();
         CoroutineContext.Element element = context.get(ContinuationInterceptor.Key);
         Intrinsics.checkNotNull(element);
         ((ContinuationInterceptor) element).releaseInterceptedContinuation(intercepted);
      }

      this.intercepted = CompletedContinuation.INSTANCE;
   }
}
