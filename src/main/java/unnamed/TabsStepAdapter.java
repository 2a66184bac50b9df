/*
 * Drives the tab strip of a StepperLayout. The constructor finds the tabs container inside the
 * layout and copies the layout's colours, divider width and listener onto it. When a step source
 * is attached, onStepSource builds one view model per step and shows the tabs only when there is
 * more than one step. onStepSelected hands the new position and the inherited tabStates to the
 * container.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.StepAdapter;
import com.stepstone.stepper.internal.type.AbstractStepperType;
import com.stepstone.stepper.internal.widget.TabsContainer;
import com.stepstone.stepper.viewmodel.StepViewModel;

import isqd.telsanix.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class TabsStepAdapter extends AbstractStepperType
{
	public final TabsContainer tabsContainer;

	public TabsStepAdapter(StepperLayout layout)
	{
        super(layout);
		tabsContainer = (TabsContainer)layout.findViewById(R.id.ms_stepTabsContainer);
		tabsContainer.setSelectedColor(layout.getSelectedColor());
		tabsContainer.setUnselectedColor(layout.getUnselectedColor());
		tabsContainer.setErrorColor(layout.getErrorColor());
		tabsContainer.setDividerWidth(layout.getTabStepDividerWidth());
		tabsContainer.setListener(layout);
		// Sample steps for the layout editor preview
		if (layout.isInEditMode())
		{
			tabsContainer.setSteps(Arrays.asList(new StepViewModel("Step 1", null, null, null, android.R.drawable.ic_media_next, android.R.drawable.ic_media_previous, true), new StepViewModel("Step 2", "Optional", null, null, android.R.drawable.ic_media_next, android.R.drawable.ic_media_previous, true)));
			tabsContainer.a(0, new SparseArray<>(), false);
			tabsContainer.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onStepSource(StepAdapter stepSource)
	{
		super.onStepSource(stepSource);
        final ArrayList<StepViewModel> data = new ArrayList<>();
        // The cast requires the stepper's adapter to be a JsonStepSource; any other adapter throws
        // ClassCastException.
        final JsonStepSource jsonSource = (JsonStepSource)stepSource;
        final int stepCount = jsonSource.count;
        for (int i = 0; i < stepCount; i++)
		{
            data.add(jsonSource.getStep(i));
        }
        tabsContainer.setSteps(data);
        // A single step, or none, hides the strip entirely; for example, a count of 1 gives GONE.
        tabsContainer.setVisibility(stepCount > 1 ? View.VISIBLE: View.GONE);
    }

    @Override
    public void onStepSelected(int newStepPosition, boolean animated)
	{
        // Unless the layout's F flag is set, tabStates is emptied before the call below receives
        // it.
        if (!stepperLayout.F)
		{
			tabStates.clear();
		}
		tabsContainer.a(newStepPosition, tabStates, stepperLayout.H);
	}
}
