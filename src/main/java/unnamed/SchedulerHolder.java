/*
 * Keeps one ValueHolder of Thread per thread and returns the shared EmptyHolder instance when the
 * calling thread has none, so getCurrent never returns null.
 */
package unnamed;

public final class SchedulerHolder {
    public static final ThreadLocal<ValueHolder<Thread>> current = new ThreadLocal<>();

    public static final ValueHolder<Thread> getCurrent() {
        ValueHolder<Thread> holder = current.get();
        if (holder == null) {
            holder = EmptyHolder.INSTANCE;
        }
        return holder;
    }
}
