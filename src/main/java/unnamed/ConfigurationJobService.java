/*
 * Declares the part of a job service that callers rely on: a public ExecutorSource field whose a()
 * supplies the Executor for follow-up work. The field stays null until something assigns it.
 */
package unnamed;

import android.app.job.JobService;

import java.util.concurrent.Executor;

/**
 * What DebugLogStore's job part uses of AppMetrica's ConfigurationJobService (no registry serves
 * AppMetrica's internals): a job service whose follow-up tasks run on an executor.
 */
public abstract class ConfigurationJobService extends JobService {
    /** Gives the executor the service's follow-up tasks run on. */
    public interface ExecutorSource {
        Executor a();
    }

    public ExecutorSource a;
}
