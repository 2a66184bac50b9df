/*
 * Keeps a listener set and an sn object taken at construction from Y.g().d().b(). The nested
 * DelayedTask bundles a Callback, an sn object and a delay. Each DelayedTask starts armed and
 * builds a Runnable that calls the callback's onTimeout when run.
 */
package unnamed;

import com.yandex.metrica.impl.ob.Y;
import com.yandex.metrica.impl.ob.sn;

import java.util.HashSet;

public final class PendingTaskTracker {

    public final HashSet listeners;
    public final sn storage;


    public PendingTaskTracker() {
        final sn s = Y.g().d().b();
        this.listeners = new HashSet();
        this.storage = s;
    }

    public interface Callback {
        void onTimeout();
        void onCancel();
    }

    public final class DelayedTask {

        public final Callback callback;
        public final sn storage;
        public final long delay;
        public boolean armed = true;
        public final Runnable timeoutRunnable;

        public DelayedTask(final PendingTaskTracker.Callback callback, final sn storage, final long delay) {
            // The runnable reads callback through DelayedTask.this only when it runs, and the
            // constructor assigns that field before the runnable can leave it.
            this.timeoutRunnable = new Runnable() {

                @Override
                public final void run() {
                    DelayedTask.this.callback.onTimeout();
                }
            };
            this.callback = callback;
            this.storage = storage;
            this.delay = delay;
        }

    }
}
