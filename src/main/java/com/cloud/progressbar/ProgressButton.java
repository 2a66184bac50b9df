/*
 * Button that shows a fill bar growing across it as progress rises. Each setProgress call switches
 * the background to progressDrawable and redraws. onDraw then paints fillDrawable over that
 * background, with a width proportional to progress. When progress equals maxProgress it restores
 * normalDrawable and sets finished. From then on setProgress ignores every call and onDraw skips
 * the fill, since no code here clears finished.
 */
package com.cloud.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import isqd.telsanix.R;

public class ProgressButton extends AppCompatButton {
    public float cornerRadius = 0.0f;
    public float borderWidth = 0.0f;
    public int progress;
    public int maxProgress = 100;
    public int minProgress = 0;
    public boolean finished;
    public GradientDrawable normalDrawable;
    public GradientDrawable progressDrawable;
    public GradientDrawable fillDrawable;

    public ProgressButton(final Context context, final AttributeSet set) {
        super(context, set);
        this.initAttributes(context, set);
    }

    public ProgressButton(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.initAttributes(context, set);
    }

    public final void initAttributes(final Context context, final AttributeSet set) {
        this.progressDrawable = new GradientDrawable();
        this.fillDrawable = new GradientDrawable();
        this.normalDrawable = new GradientDrawable();
        final int color = this.getResources().getColor(R.color.header_bg2);
        final int color2 = this.getResources().getColor(R.color.telsanix_logo_color);
        final int color3 = this.getResources().getColor(R.color.header_bg2);
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(set, R.styleable.ProgressButton);
        try {
            // Attributes are read by raw position in the ProgressButton styleable array. The
            // normal and progress colours both default to header_bg2, and the fill colour defaults
            // to telsanix_logo_color.
            this.borderWidth = obtainStyledAttributes.getDimension(7, this.borderWidth);
            this.cornerRadius = obtainStyledAttributes.getDimension(1, this.cornerRadius);
            this.normalDrawable.setColor(obtainStyledAttributes.getColor(0, color));
            this.progressDrawable.setColor(obtainStyledAttributes.getColor(5, color3));
            this.fillDrawable.setColor(obtainStyledAttributes.getColor(6, color2));
            this.progress = obtainStyledAttributes.getInteger(4, this.progress);
            this.minProgress = obtainStyledAttributes.getInteger(3, this.minProgress);
            this.maxProgress = obtainStyledAttributes.getInteger(2, this.maxProgress);
        } finally {
            obtainStyledAttributes.recycle();
        }
        this.normalDrawable.setCornerRadius(this.cornerRadius);
        this.progressDrawable.setCornerRadius(this.cornerRadius);
        // The fill sits inset by borderWidth, so its corners use the outer radius minus that inset
        // to follow the outer curve.
        this.fillDrawable.setCornerRadius(this.cornerRadius - this.borderWidth);
        this.setBackgroundDrawable(this.normalDrawable);
        this.finished = false;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (this.progress > this.minProgress && this.progress <= this.maxProgress && !this.finished) {
            // Float share of the range times the measured width: width 300, range 0..100 and
            // progress 40 give 120. The guard above makes maxProgress - minProgress positive.
            float width = this.getMeasuredWidth() * ((float)(this.progress - this.minProgress) / (this.maxProgress - this.minProgress));
            // The bar is never narrower than two corner radii, so its rounded ends do not overlap
            // at small progress: cornerRadius 10 raises a width of 12 to 20.
            if (width < this.cornerRadius * 2.0f) {
                width = this.cornerRadius * 2.0f;
            }
            // Insets the bar by borderWidth on the top, left and bottom, and ends it at width -
            // borderWidth: border 2 and width 120 give bounds 2, 2, 118, height - 2.
            this.fillDrawable.setBounds((int)this.borderWidth, (int)this.borderWidth, (int)(width - this.borderWidth), this.getMeasuredHeight() - (int)this.borderWidth);
            this.fillDrawable.draw(canvas);
            // The full bar is drawn in this pass, and later passes skip the fill because finished
            // is now set.
            if (this.progress == this.maxProgress) {
                this.setBackgroundDrawable(this.normalDrawable);
                this.finished = true;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Neither range setter invalidates, so a new range shows only on the next draw.
     */
    public void setMaxProgress(final int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(final int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(final int progress) {
        // Once finished, both the value and the background stay as they are.
        if (!this.finished) {
            this.progress = progress;
            this.setBackgroundDrawable(this.progressDrawable);
            this.invalidate();
        }
    }
}
