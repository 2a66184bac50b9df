// Stand-in for com.rengwuxian.materialedittext:library MaterialEditText: the served 2.1.4 is built on the
// pre-androidx support library (android.support.v7.widget.AppCompatEditText), which this build lacks.
// An AppCompatEditText with the setters the app calls: colours, a left icon, a floating label drawn
// above the text, and a minimum length the app's form checks read. The label fades in and out as the
// library's own text watcher (unnamed.FloatingLabelWatcher) drives it through j, G and a().
package com.rengwuxian.materialedittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.FloatingLabelWatcher;

public class MaterialEditText extends AppCompatEditText {

    public static final int FLOATING_LABEL_NONE = 0;
    public static final int FLOATING_LABEL_HIGHLIGHT = 2;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int floatingLabel = FLOATING_LABEL_NONE;
    private CharSequence floatingLabelText;
    private int floatingLabelTextColor = 0x99000000;
    private int primaryColor = 0xFF009688;
    private int baseColor = 0xFF000000;
    private int errorColor = 0xFFE7492E;
    private int minCharacters;
    /** The library's names, read by its text watcher: j = the floating label is on, G = it is shown. */
    public boolean j;
    public boolean G;
    private float floatingLabelFraction;
    private ObjectAnimator labelAnimator;

    public MaterialEditText(Context context) {
        super(context);
        labelPaint.setTextSize(getTextSize() * 0.6f);
        addTextChangedListener(new FloatingLabelWatcher(this));
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setTextSize(getTextSize() * 0.6f);
        addTextChangedListener(new FloatingLabelWatcher(this));
    }

    /** The animator that fades the floating label in (start) and out (reverse). */
    public static ObjectAnimator a(MaterialEditText view) {
        if (view.labelAnimator == null) {
            view.labelAnimator = ObjectAnimator.ofFloat(view, "floatingLabelFraction", 0f, 1f);
        }
        return view.labelAnimator;
    }

    /** How far the floating label has faded in (0 to 1); set by the label animator. */
    public void setFloatingLabelFraction(float fraction) {
        floatingLabelFraction = fraction;
        invalidate();
    }

    public void setIconLeft(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setCompoundDrawablePadding((int) (8 * getResources().getDisplayMetrics().density));
    }

    public void setMetTextColor(int color) {
        setTextColor(color);
    }

    public void setMetHintTextColor(int color) {
        setHintTextColor(color);
    }

    /** The underline's colour when the field has no focus. */
    public void setBaseColor(int color) {
        baseColor = color;
        updateUnderline();
    }

    /** The underline's and the label's colour when the field has the focus. */
    public void setPrimaryColor(int color) {
        primaryColor = color;
        updateUnderline();
    }

    public void setUnderlineColor(int color) {
        setBaseColor(color);
    }

    public void setErrorColor(int color) {
        errorColor = color;
    }

    /** The app shows no helper text, so its colour has nothing to paint. */
    public void setHelperTextColor(int color) {
    }

    /** FLOATING_LABEL_NONE or _HIGHLIGHT (the label takes the primary colour while focused). */
    public void setFloatingLabel(int mode) {
        if (floatingLabel == FLOATING_LABEL_NONE && mode != FLOATING_LABEL_NONE) {
            setPadding(getPaddingLeft(), getPaddingTop() + (int) labelPaint.getTextSize(), getPaddingRight(), getPaddingBottom());
        }
        floatingLabel = mode;
        j = mode != FLOATING_LABEL_NONE;
        G = length() > 0;
        floatingLabelFraction = G ? 1f : 0f;
        invalidate();
    }

    public void setFloatingLabelText(CharSequence text) {
        floatingLabelText = text;
        invalidate();
    }

    public void setFloatingLabelTextColor(int color) {
        floatingLabelTextColor = color;
        invalidate();
    }

    public void setSingleLineEllipsis(boolean ellipsis) {
        setSingleLine(ellipsis);
        setEllipsize(ellipsis ? TextUtils.TruncateAt.END : null);
    }

    public void setMinCharacters(int count) {
        // The count is only stored, for the app's form checks to read; the library also draws a
        // character counter under the field and marks the field when the text is too short.
        minCharacters = count;
    }

    public int getMinCharacters() {
        return minCharacters;
    }

    @Override
    public void setError(CharSequence error) {
        // The platform's error popup shows the message, and only the underline's tint changes; the
        // library instead writes the error text under the line in the error colour.
        super.setError(error);
        updateUnderline();
    }

    private void updateUnderline() {
        int normal = getError() != null ? errorColor : baseColor;
        // The underline here is the background's tint, with the focused colour listed first; the
        // library paints its own underline in onDraw.
        setSupportBackgroundTintList(new ColorStateList(new int[][]{{android.R.attr.state_focused}, {}},
                new int[]{getError() != null ? errorColor : primaryColor, normal}));
    }

    /** The label (or the hint) above the text once there is text. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = floatingLabelText != null ? floatingLabelText : getHint();
        // Only the label's alpha follows the fraction here, while the library also moves the label
        // up into place as it fades in.
        if (j && label != null && floatingLabelFraction > 0) {
            int color = floatingLabel == FLOATING_LABEL_HIGHLIGHT && hasFocus() ? primaryColor : floatingLabelTextColor;
            labelPaint.setColor(color);
            labelPaint.setAlpha((int) (Color.alpha(color) * floatingLabelFraction));
            canvas.drawText(label.toString(), getScrollX() + getCompoundPaddingLeft(), getScrollY() + labelPaint.getTextSize(), labelPaint);
        }
    }
}
