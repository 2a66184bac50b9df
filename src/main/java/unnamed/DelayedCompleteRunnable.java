/*
 * Deferred stepper action: when run, it takes the StepperLayout that owns the held event, calls
 * B.setError with E and a null error, then calls K.onCompleted with d.
 */
package unnamed;

import com.stepstone.stepper.StepperLayout;

public final class DelayedCompleteRunnable implements Runnable {
    public final StepperLayout.g event;

    public DelayedCompleteRunnable(StepperLayout.g e) {
        event = e;
    }

    @Override
    public final void run() {
        StepperLayout stepperLayout = event.this$0$;
        stepperLayout.B.setError(stepperLayout.E, null);
        stepperLayout.K.onCompleted(stepperLayout.d);
    }
}
