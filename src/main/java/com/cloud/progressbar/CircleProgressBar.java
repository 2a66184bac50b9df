/*
 * Text view that paints a circular progress indicator behind its text. It draws a full background
 * circle, then an arc from twelve o'clock whose sweep is the share of progress between min and
 * max. Colours, stroke width and range are read from layout attributes once, in the constructor.
 * onDraw recomputes the size and chooses between a ring and a filled pie on every pass, while
 * setProgress only stores the value and schedules that pass.
 */
package com.cloud.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import isqd.telsanix.R;

public class CircleProgressBar extends AppCompatTextView {
    public boolean filled;
    public int progressColor;
    public int backgroundColor;
    public float strokeWidth;
    public RectF progressBounds;
    public RectF backgroundBounds;
    public Paint progressPaint;
    public Paint backgroundPaint;
    public int progress = 0;
    public int max = 100;
    public int min = 0;

    public CircleProgressBar(final Context context, final AttributeSet set) {
        super(context, set);
        this.filled = false;
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.CircleProgressBar);
        this.progressColor = this.getResources().getColor(R.color.colorGreen);
        this.backgroundColor = this.getResources().getColor(R.color.colorGray);
        try {
            // Attributes are read by raw position in the CircleProgressBar styleable array: 4
            // progress colour, 3 background colour, 5 stroke width, 1 min, 0 max, 2 progress.
            // Defaults come from the resource colours above and the field initializers, and
            // strokeWidth starts at 0.
            this.progressColor = obtainStyledAttributes.getColor(4, this.progressColor);
            this.backgroundColor = obtainStyledAttributes.getColor(3, this.backgroundColor);
            this.strokeWidth = obtainStyledAttributes.getDimension(5, this.strokeWidth);
            this.min = obtainStyledAttributes.getInteger(1, this.min);
            this.max = obtainStyledAttributes.getInteger(0, this.max);
            this.progress = obtainStyledAttributes.getInteger(2, this.progress);
        } finally {
            obtainStyledAttributes.recycle();
        }
        (this.progressPaint = new Paint()).setAntiAlias(true);
        (this.backgroundPaint = new Paint()).setAntiAlias(true);
        this.progressPaint.setColor(this.progressColor);
        this.backgroundPaint.setColor(this.backgroundColor);
        // Both rectangles are allocated once here and reused by onDraw, which overwrites every
        // edge on each pass.
        this.backgroundBounds = new RectF();
        this.progressBounds = new RectF();
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        final int measuredWidth = this.getMeasuredWidth();
        final int measuredHeight = this.getMeasuredHeight();
        float diameter;
        // The circle fits the shorter side: a 200 x 100 view gives diameter 100 and halfSize 50.
        if (measuredWidth < measuredHeight) {
            diameter = measuredWidth;
        } else {
            diameter = measuredHeight;
        }
        final float halfSize = diameter / 2.0f;
        final int centerX = measuredWidth / 2;
        final int centerY = measuredHeight / 2;
        float radius;
        // A stroke is centred on its path, so the radius is cut by half the stroke to keep the
        // outer edge inside the view. Stroke 10 with halfSize 50 gives radius 45, and centred at
        // (100, 50) that gives bounds 55, 5, 145, 95. When the rounded stroke reaches halfSize a
        // ring cannot fit, so both paints switch to fill and drawArc draws wedges through the
        // centre.
        if (Math.round(this.strokeWidth) < halfSize) {
            this.filled = false;
            this.progressPaint.setStyle(Paint.Style.STROKE);
            this.backgroundPaint.setStyle(Paint.Style.STROKE);
            this.progressPaint.setStrokeWidth(this.strokeWidth);
            this.backgroundPaint.setStrokeWidth(this.strokeWidth);
            radius = halfSize - this.strokeWidth / 2.0f;
        } else {
            this.filled = true;
            this.progressPaint.setStyle(Paint.Style.FILL);
            this.backgroundPaint.setStyle(Paint.Style.FILL);
            radius = halfSize;
        }
        final RectF progressBounds = this.progressBounds;
        final RectF backgroundBounds = this.backgroundBounds;
        progressBounds.left = (backgroundBounds.left = centerX - radius);
        progressBounds.top = (backgroundBounds.top = centerY - radius);
        progressBounds.right = (backgroundBounds.right = progressBounds.left + radius * 2.0f);
        progressBounds.bottom = (backgroundBounds.bottom = progressBounds.top + radius * 2.0f);
        canvas.drawArc(this.backgroundBounds, 0.0f, 360.0f, this.filled, this.backgroundPaint);
        // Progress equal to min, or outside the range, draws no arc. Because min < progress <= max
        // is required, max - min is always positive here and the division is never by zero. With
        // min 0, max 100 and progress 25 the sweep is 90 degrees, starting at -90, which is the
        // top.
        if (this.progress > this.min && this.progress <= this.max) {
            canvas.drawArc(this.progressBounds, -90.0f, (this.progress - this.min) / (float)(this.max - this.min) * 360.0f, this.filled, this.progressPaint);
        }
        // Called last so the text is drawn over the circle.
        super.onDraw(canvas);
    }

    /**
     * No clamping is done: a value outside min..max is kept and simply hides the progress arc.
     */
    public void setProgress(final int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
