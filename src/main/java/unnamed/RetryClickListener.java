/*
 * A click listener that resends one photo of the stepper, the one at the index given when it was
 * built.
 */
package unnamed;

import android.view.View;

import telsanix.stepper.StepperActivity;

/** Sends the visible photo number index again. */
public final class RetryClickListener implements View.OnClickListener {
    public final StepperActivity activity;
    public final int index;

    public RetryClickListener(StepperActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        // The index is the one captured at construction.
        activity.sendPhotoAt(index, true);
    }
}
