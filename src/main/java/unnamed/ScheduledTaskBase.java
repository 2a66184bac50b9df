/*
 * Abstract kotlinx.coroutines EventLoop: subclasses supply their thread through getThread, and
 * postDelayed passes the delay and task on unchanged.
 */
package unnamed;

import kotlinx.coroutines.EventLoopImplBase;
import kotlinx.coroutines.EventLoop;
import kotlinx.coroutines.DefaultExecutor;

public abstract class ScheduledTaskBase extends EventLoop
{
    /**
     * Every subclass schedules through the single DefaultExecutor.INSTANCE.
     */
    public void postDelayed(long delay, EventLoopImplBase.DelayedTask task)
    {
        DefaultExecutor.INSTANCE.schedule(delay, task);
    }

    public abstract Thread getThread();
}
