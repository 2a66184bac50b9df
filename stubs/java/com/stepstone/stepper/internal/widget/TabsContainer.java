// Stand-in for material-stepper's TabsContainer (the library is served by no registry): a row of step titles.
package com.stepstone.stepper.internal.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.stepper.VerificationError;
import com.stepstone.stepper.viewmodel.StepViewModel;

import java.util.List;

/** The steps as numbered titles; the current one in the selected colour, failed ones in the error colour. */
public class TabsContainer extends HorizontalScrollView {

    /** Told which tab was tapped. */
    public interface TabItemListener {
        void onTabClicked(int position);
    }

    private final LinearLayout tabs;
    private List<StepViewModel> steps;
    private TabItemListener listener;
    private int selectedColor;
    private int unselectedColor;
    private int errorColor;
    private int dividerWidth;

    public TabsContainer(Context context) {
        super(context);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
    }

    public void setErrorColor(int color) {
        errorColor = color;
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
    }

    public void setListener(TabItemListener listener) {
        this.listener = listener;
    }

    public void setSteps(List<StepViewModel> steps) {
        this.steps = steps;
        tabs.removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < steps.size(); i++) {
            if (i > 0) {
                View divider = new View(getContext());
                divider.setBackgroundColor(unselectedColor);
                tabs.addView(divider, new LinearLayout.LayoutParams(dividerWidth, 2));
                ((LinearLayout.LayoutParams) divider.getLayoutParams()).gravity = android.view.Gravity.CENTER_VERTICAL;
            }
            TextView tab = new TextView(getContext());
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTabClicked(position);
                }
            });
            tabs.addView(tab);
        }
        a(0, new SparseArray<>(), false);
    }

    /** Colours the tabs for the current step; failed steps show their message when showErrorMessage. */
    public void a(int current, SparseArray<VerificationError> errors, boolean showErrorMessage) {
        if (steps == null) {
            return;
        }
        for (int i = 0; i < steps.size(); i++) {
            TextView tab = (TextView) tabs.getChildAt(2 * i);
            VerificationError error = errors.get(i);
            StepViewModel step = steps.get(i);
            CharSequence text = (i + 1) + ". " + step.title;
            if (error != null && showErrorMessage && error.getErrorMessage() != null) {
                text = text + "\n" + error.getErrorMessage();
            } else if (step.subtitle != null) {
                text = text + "\n" + step.subtitle;
            }
            tab.setText(text);
            tab.setTextColor(error != null ? errorColor : i <= current ? selectedColor : unselectedColor);
            tab.setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
            if (i == current) {
                post(() -> smoothScrollTo(tab.getLeft(), 0));
            }
        }
    }
}
