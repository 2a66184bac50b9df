/*
 * Deferred forward move: when run, it takes the StepperLayout that owns the held event, raises its
 * position E by one and calls d with the new position, but only while that position stays below
 * the step count.
 */
package unnamed;

import com.stepstone.stepper.StepperLayout;

public final class DelayedNextStepRunnable implements Runnable {
    public final StepperLayout.i event;

    public DelayedNextStepRunnable(StepperLayout.i e) {
        event = e;
    }

    @Override
    public final void run() {
        StepperLayout stst = this.event.this$0$;
        // A is cast to JsonStepSource, so any other adapter type throws here.
        int stepCount = ((JsonStepSource) stst.A).stepCount;
        int nextStepPosition = stst.E + 1;
        int stepCount1 = stepCount;
        // At the last step nothing changes: with E = 4 and 5 steps, nextStepPosition is 5, which
        // is not below 5, so E and the shown step stay as they are.
        if (nextStepPosition < stepCount1) {
            stst.E = nextStepPosition;
            stst.d(nextStepPosition, true);
        }

    }
}
