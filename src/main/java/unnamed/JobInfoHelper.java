/*
 * Marks the job being built with a JobInfo builder as expedited.
 */
package unnamed;

import android.app.job.JobInfo;

public final class JobInfoHelper {
    public static void setExpeditedJob(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }
}
