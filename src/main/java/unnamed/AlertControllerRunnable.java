/*
 * Wraps a call to AlertController.manageScrollIndicators with two captured views so it can run
 * later as a Runnable; controller.A is read when run executes, not at construction.
 */
package unnamed;

import android.view.View;

public final class AlertControllerRunnable implements Runnable {
	public final AlertController controller;
	public final View firstView;
	public final View secondView;

	public @Override void run() {
		AlertController.manageScrollIndicators(controller.A, firstView, secondView);
	}

	public AlertControllerRunnable(AlertController controller, View firstView, View secondView) {
		this.controller = controller;
		this.firstView = firstView;
		this.secondView = secondView;
	}
}
