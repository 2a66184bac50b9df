/*
 * A stepper type for a StepperLayout that does nothing when a step is selected, leaving all other
 * behaviour to AbstractStepperType.
 */
package unnamed;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.internal.type.AbstractStepperType;

public final class StepperPageAdapter extends AbstractStepperType {
    @Override
    public final void onStepSelected(int i, boolean z) {
    }

    public StepperPageAdapter(StepperLayout stepperLayout) {
        super(stepperLayout);
    }
}
