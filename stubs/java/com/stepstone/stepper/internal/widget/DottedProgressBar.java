// Stand-in for material-stepper's DottedProgressBar (the library is served by no registry).
package com.stepstone.stepper.internal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One dot per step; the current step's dot in the selected colour. */
public class DottedProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount;
    private int current;
    private int selectedColor;
    private int unselectedColor;

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (12 * getResources().getDisplayMetrics().density));
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setDotCount(int count) {
        dotCount = count;
        invalidate();
    }

    /**
     * The animate flag is not used, so the dot takes its new colour at the next draw.
     * material-stepper's DottedProgressBar animates the change when the flag is set.
     */
    public void setCurrent(int current, boolean animate) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (dotCount - 1)) / 2f;
        for (int i = 0; i < dotCount; i++, x += step) {
            paint.setColor(i == current ? selectedColor : unselectedColor);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
