// Stand-in for com.rengwuxian.materialedittext:library MaterialMultiAutoCompleteTextView: the served 2.1.4 is
// built on the pre-androidx support library, which this build lacks. An AppCompatMultiAutoCompleteTextView
// with the state the library's own listeners read (unnamed.AutoCompleteFocusListener, ValidatingTextWatcher):
// its hint drawn above the text, taking the primary colour as the focus animator runs.
package com.rengwuxian.materialedittext;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import unnamed.AutoCompleteFocusListener;
import unnamed.ValidatingTextWatcher;

public class MaterialMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /** The library's names: m = floating label on, n = it is highlighted on focus, W = validate on focus loss,
     *  P = validate after each edit, y0 = the app's own focus listener. */
    public boolean m = true;
    public boolean n = true;
    public boolean W;
    public boolean P;
    public View.OnFocusChangeListener y0;
    /**
     * Only d() reads this here, and no character counter is drawn as the library draws one.
     */
    public int minCharacters;
    public boolean charactersCountValid = true;
    public int primaryColor = 0xFF009688;
    private float focusFraction;
    private ObjectAnimator focusAnimator;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(getTextSize() * 0.6f);
        super.setOnFocusChangeListener(new AutoCompleteFocusListener(this));
        addTextChangedListener(new ValidatingTextWatcher(this));
    }

    /** The animator that brings the label's highlight in (start) and out (reverse). */
    public static ObjectAnimator b(MaterialMultiAutoCompleteTextView view) {
        if (view.focusAnimator == null) {
            view.focusAnimator = ObjectAnimator.ofFloat(view, "focusFraction", 0f, 1f);
        }
        return view.focusAnimator;
    }

    public void setFocusFraction(float fraction) {
        focusFraction = fraction;
        invalidate();
    }

    /** Re-checks the text's length against minCharacters. */
    public void d() {
        charactersCountValid = minCharacters <= 0 || length() >= minCharacters;
    }

    /** The app's listener is kept apart, so the library's own focus listener stays in place. */
    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        y0 = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The label appears at full strength as soon as there is text, with no fade-in as in the
        // library.
        if (m && getHint() != null && length() > 0) {
            int hintColor = getCurrentHintTextColor();
            labelPaint.setColor(n ? (Integer) new ArgbEvaluator().evaluate(focusFraction, hintColor, primaryColor) : hintColor);
            canvas.drawText(getHint().toString(), getScrollX() + getCompoundPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
