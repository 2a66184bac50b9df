package unnamed;

import com.stepstone.stepper.StepperLayout;

public final class StepperPageAdapter extends AbstractStepper {
    @Override
    public final void onStepChanged(int i, boolean z) {
    }

    public StepperPageAdapter(StepperLayout stepperLayout) {
        super(stepperLayout);
    }
}
