package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs tasks one after another through a serial executor built on the given service.
 */
public final class TaskDispatcher implements TaskExecutor {
    /**
     * Bound to the main looper, so posted commands run on the UI thread whatever thread posts
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainThreadExecutor mainExecutor = new MainThreadExecutor();
    public final SerialExecutor serialExecutor;

    public TaskDispatcher(ExecutorService service) {
        this.serialExecutor = new SerialExecutor(service);
    }

    public final void executeTask(Runnable command) {
        this.serialExecutor.execute(command);
    }

    // Posts commands to the main thread
    public final class MainThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            TaskDispatcher.this.mainHandler.post(command);
        }
    }
}
