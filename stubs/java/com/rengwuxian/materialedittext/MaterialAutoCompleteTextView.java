// Stand-in for com.rengwuxian.materialedittext:library MaterialAutoCompleteTextView: the served 2.1.4 is built
// on the pre-androidx support library, which this build lacks. An AppCompatAutoCompleteTextView whose hint
// fades in above the text as a floating label, driven by the library's own text watcher
// (unnamed.AutoCompleteWatcher) through j, G and a().
package com.rengwuxian.materialedittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import unnamed.AutoCompleteWatcher;

public class MaterialAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    /** The library's names, read by its text watcher: j = the floating label is on, G = it is shown. */
    public boolean j = true;
    public boolean G;
    private float floatingLabelFraction;
    private ObjectAnimator labelAnimator;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(getTextSize() * 0.6f);
        addTextChangedListener(new AutoCompleteWatcher(this));
    }

    /** The animator that fades the floating label in (start) and out (reverse). */
    public static ObjectAnimator a(MaterialAutoCompleteTextView view) {
        if (view.labelAnimator == null) {
            view.labelAnimator = ObjectAnimator.ofFloat(view, "floatingLabelFraction", 0f, 1f);
        }
        return view.labelAnimator;
    }

    public void setFloatingLabelFraction(float fraction) {
        floatingLabelFraction = fraction;
        invalidate();
    }

    /** The hint above the text, as far faded in as the label animator has got. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (j && getHint() != null && floatingLabelFraction > 0) {
            labelPaint.setColor(getCurrentHintTextColor());
            // Only the label's alpha follows the fraction here, while the library also lifts the
            // label into place as it fades in.
            labelPaint.setAlpha((int) (labelPaint.getAlpha() * floatingLabelFraction));
            canvas.drawText(getHint().toString(), getScrollX() + getCompoundPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
