/*
 * Runnable that performs one deferred callback chosen by kind, casting first and second to the
 * types that case expects.
 */
package unnamed;

import android.app.job.JobParameters;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class DispatchTask2 implements Runnable
{
	public final int kind;

	public final Object first;
	public final Object second;


	public DispatchTask2(int kind, Object first, Object second)
	{
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	public final void run()
	{
		switch(kind)
		{
			// Kind 0 passes the Typeface to the font callback.
			case 0:
				((ResourcesCompat.FontCallback)first).onFontRetrieved((Typeface)second);
				break;

			case 1:
			{
				FragmentStrictMode.Policy policy = (FragmentStrictMode.Policy) first;
				Violation violation = (Violation) second;
				FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
				// Hands the violation to the policy's listener.
				policy.listener.onViolation(violation);
				break;
			}
			// Kind 2 logs the violation under the FragmentStrictMode tag and rethrows it, so it
			// leaves run on whichever thread executes this task.
			case 2:
			{
				String fragment = (String) first;
				Violation violation = (Violation) second;
				FragmentStrictMode.Policy defaultPolicy = FragmentStrictMode.INSTANCE.getDefaultPolicy();
				Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + fragment, violation);
				throw violation;
			}

			// Any other kind reports the job parameters as finished to the
			// JobInfoSchedulerService, with false asking the scheduler not to reschedule.
			default:
			{
				JobParameters params = (JobParameters)second;
				((JobInfoSchedulerService)first).jobFinished(params, false);
			}
		}
	}
}
