/*
 * Supplies the executors of a WorkManager TaskExecutor. Background commands go through a
 * SerialExecutorImpl wrapped around the given ExecutorService. The main-thread executor posts each
 * command to a Handler on the main looper, so the command runs later on that thread even when
 * execute is called from it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutorImpl;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class TaskDispatcher implements TaskExecutor {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainThreadExecutor mainExecutor = new MainThreadExecutor();
    public final SerialExecutorImpl serialExecutor;

    public TaskDispatcher(ExecutorService service) {
        this.serialExecutor = new SerialExecutorImpl(service);
    }

    public final void executeOnTaskThread(Runnable command) {
        this.serialExecutor.execute(command);
    }

    public final Executor getMainThreadExecutor() {
        return this.mainExecutor;
    }

    public final SerialExecutorImpl getSerialTaskExecutor() {
        return this.serialExecutor;
    }

    // Posts commands to the main thread
    public final class MainThreadExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            TaskDispatcher.this.mainHandler.post(command);
        }
    }
}
