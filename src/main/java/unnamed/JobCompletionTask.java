/*
 * When run, ends the given job on its ConfigurationJobService through jobFinished.
 */
package unnamed;

import android.app.job.JobParameters;

/** Tells the job service that the job of these parameters is finished. */
public final class JobCompletionTask implements Runnable {
    public final ConfigurationJobService service;
    public final JobParameters parameters;

    public JobCompletionTask(ConfigurationJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }

    @Override
    public void run() {
        // False asks the scheduler not to reschedule this job.
        service.jobFinished(parameters, false);
    }
}
