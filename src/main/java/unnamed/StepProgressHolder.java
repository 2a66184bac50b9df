/*
 * Drives the stepper's progress indicator: type 1 uses the ColorableProgressBar and type 0 the
 * DottedProgressBar, both found in the StepperLayout and colored with its selected and unselected
 * colors. onStepSource sizes the indicator from the JsonStepSource step count, and onStepSelected
 * moves it to the chosen step.
 */
package unnamed;

import android.view.View;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.StepAdapter;
import com.stepstone.stepper.internal.type.AbstractStepperType;
import com.stepstone.stepper.internal.widget.ColorableProgressBar;
import com.stepstone.stepper.internal.widget.DottedProgressBar;

public final class StepProgressHolder
extends AbstractStepperType {
    public final int type;
    public final View progressView;

    public StepProgressHolder(int n, StepperLayout stepperLayout) {
        super(stepperLayout);
        this.type = n;
        if (n != 1) {
            DottedProgressBar dottedProgressBar = (DottedProgressBar)stepperLayout.findViewById(ResourceIds2.ms_stepDottedProgressBar);
            this.progressView = dottedProgressBar;
            dottedProgressBar.setSelectedColor(this.stepperLayout.getSelectedColor());
            dottedProgressBar.setUnselectedColor(this.stepperLayout.getUnselectedColor());
            // In the layout editor a fixed preview of three dots is shown.
            if (stepperLayout.isInEditMode()) {
                dottedProgressBar.setDotCount(3);
                dottedProgressBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        ColorableProgressBar colorableProgressBar = (ColorableProgressBar)stepperLayout.findViewById(ResourceIds2.ms_stepProgressBar);
        this.progressView = colorableProgressBar;
        colorableProgressBar.setProgressColor(this.stepperLayout.getSelectedColor());
        colorableProgressBar.setProgressBackgroundColor(this.stepperLayout.getUnselectedColor());
        // The editor preview shows the first of three steps.
        if (stepperLayout.isInEditMode()) {
            colorableProgressBar.setVisibility(View.VISIBLE);
            colorableProgressBar.setProgressCompat(1, false);
            colorableProgressBar.setMax(3);
        }
    }

    @Override
    public final void onStepSelected(int n, boolean bl) {
        int n2 = this.type;
        if (n2 != 0) {
            ((ColorableProgressBar)this.progressView).setProgressCompat(n + 1, bl);
        } else {
            ((DottedProgressBar)this.progressView).setCurrent(n, bl);
        }
    }

    @Override
    public final void onStepSource(StepAdapter step) {
        int n = this.type;
        if (n != 0) {
            super.onStepSource(step);
            // The adapter passed in has to be a JsonStepSource, otherwise the cast throws
            // ClassCastException.
            int count = ((JsonStepSource)step).stepCount;
            ColorableProgressBar colorableProgressBar = (ColorableProgressBar)this.progressView;
            colorableProgressBar.setMax(count);
            // 0 is View.VISIBLE and 8 is View.GONE, so a source with one step or none hides the
            // bar.
            colorableProgressBar.setVisibility(count > 1 ? 0 : 8);
        } else {
            super.onStepSource(step);
            int count = ((JsonStepSource)step).stepCount;
            DottedProgressBar dottedProgressBar = (DottedProgressBar)this.progressView;
            dottedProgressBar.setDotCount(count);
            // Same rule for dots: with one step or none the dotted bar is gone.
            dottedProgressBar.setVisibility(count > 1 ? 0 : 8);
        }
    }
}
