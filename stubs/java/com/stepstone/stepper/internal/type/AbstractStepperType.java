// Stand-in for material-stepper's AbstractStepperType (the library is served by no registry).
package com.stepstone.stepper.internal.type;

import android.util.SparseArray;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.adapter.StepAdapter;

/** How a StepperLayout shows where the user is: tabs, dots, a progress bar or nothing. */
public abstract class AbstractStepperType {

    public final StepperLayout stepperLayout;
    /** The failed steps and why. */
    public final SparseArray<VerificationError> tabStates = new SparseArray<>();

    public AbstractStepperType(StepperLayout stepperLayout) {
        this.stepperLayout = stepperLayout;
    }

    /** The step at position became the current one. */
    public abstract void onStepSelected(int position, boolean animated);

    /** A new set of steps was given to the layout. */
    public void onStepSource(StepAdapter stepAdapter) {
        tabStates.clear();
    }

    public void setError(int position, VerificationError error) {
        if (error == null) {
            tabStates.remove(position);
        } else {
            tabStates.put(position, error);
        }
    }
}
