// Stand-in for material-stepper's ColorableProgressBar (the library is served by no registry).
package com.stepstone.stepper.internal.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar in the stepper's colours. */
public class ColorableProgressBar extends ProgressBar {

    public ColorableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setProgressBackgroundColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public void setProgressCompat(int progress, boolean animate) {
        setProgress(progress, animate);
    }
}
