/*
 * Singleton dispatcher that owns no threads of its own. Both dispatch and dispatchYield pass the
 * block to the scheduler of Dispatchers.Default, tagged with the NON_BLOCKING task context. They
 * differ only in the final flag, which is true for yield and false for a plain dispatch.
 */
package unnamed;

public final class IoDispatcher extends CoroutineDispatcher {
   public static final IoDispatcher INSTANCE = new IoDispatcher();

   @Override
   public final void dispatchYield(Continuation2 context, Runnable block) {
      DefaultScheduler defaultScheduler = Dispatchers.Default;
      TaskContext taskContext = NonBlocking.NON_BLOCKING;
      defaultScheduler.scheduler.dispatch(block, taskContext, true);
   }

   @Override
   public final void dispatch(Continuation2 context, Runnable block) {
      DefaultScheduler defaultScheduler = Dispatchers.Default;
      TaskContext taskContext = NonBlocking.NON_BLOCKING;
      defaultScheduler.scheduler.dispatch(block, taskContext, false);
   }

}
