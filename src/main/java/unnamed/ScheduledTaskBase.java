package unnamed;

public abstract class ScheduledTaskBase extends TaskLoop
{
    /**
     * Every subclass schedules through the single SharedExecutor.instance.
     */
    public void postDelayed(long delay, TaskLoopBase.DelayedRun task)
    {
        SharedExecutor.instance.schedule(delay, task);
    }

    public abstract Thread getThread();
}
