/*
 * On each Timer tick, posts a step to the activity's handler. The step sets the button's range to
 * 0..commandTime, shows timerState as the progress and then increments timerState, so progress
 * moves one unit per tick. If progressButton is null, nothing is posted.
 */
package unnamed;

import com.cloud.progressbar.ProgressButton;

import java.util.TimerTask;

import telsanix.activity.ViewOrderActivityOSM;

public final class ProgressUpdateTask extends TimerTask {
	public final ViewOrderActivityOSM activity;
	public final ProgressButton progressButton;

	public ProgressUpdateTask(final ViewOrderActivityOSM activity, ProgressButton progressButton) {
		this.activity = activity;
		this.progressButton = progressButton;
	}

	@Override
	public void run() {
		if (progressButton != null)
			activity.handler.post(new Runnable() {
			@Override
			public void run() {
				progressButton.setMinProgress(0);
				progressButton.setMaxProgress(activity.commandTime);
				progressButton.setProgress(activity.timerState);
				activity.timerState++;
			}
		});
	}
}
