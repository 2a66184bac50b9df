// Stand-in for DxLoadingButton (com.github.StevenDXC:DxLoadingButton, served only by JitPack, which this build
// cannot use). Members keep the R8 names the app's code uses: f state, e restore-after-failure flag, n paint,
// b() failed, c() succeeded, d(reverse) start or undo loading, e() back from the failed look.
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A button that shows its text, or a turning arc while loading, a tick after success and a cross after failure. */
public class LoadingButton extends View {

    public static final int STATE_BUTTON = 0;
    public static final int STATE_LOADING = 3;
    public static final int STATE_SUCCESS = 5;
    public static final int STATE_FAILED = 6;

    /** The state: 0 button, 1..4 loading, 5 success, 6 failed. */
    public int f = STATE_BUTTON;
    /** After a failure the button turns back by itself. */
    public boolean e;
    /** Paints the button's face. */
    public final Paint n = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    private float angle;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        n.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        n.setShadowLayer(2 * density, 0, density, 0x55000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumHeight((int) (48 * density));
        setClickable(true);
        // The text comes from android:text in the layout.
        String android = "http://schemas.android.com/apk/res/android";
        int textId = attrs.getAttributeResourceValue(android, "text", 0);
        String value = attrs.getAttributeValue(android, "text");
        text = textId != 0 ? context.getString(textId) : value == null ? "" : value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** Starts loading (reverse false) or turns back into the button (reverse true). */
    public void d(boolean reverse) {
        // The state changes at once and is redrawn, with no animation between the two looks; the
        // library animates the button shrinking into a loading circle and back.
        f = reverse ? STATE_BUTTON : STATE_LOADING;
        invalidate();
    }

    /** Loading ended well. */
    public void c() {
        f = STATE_SUCCESS;
        invalidate();
    }

    /** Loading failed. */
    public void b() {
        f = e ? STATE_BUTTON : STATE_FAILED;
        invalidate();
    }

    /** From the failed look back to the button. */
    public void e() {
        f = STATE_BUTTON;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float textY = h / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        if (f == STATE_BUTTON || f == STATE_FAILED) {
            n.setColor(f == STATE_FAILED ? Color.rgb(0xF4, 0x43, 0x36) : Color.rgb(0x3F, 0x51, 0xB5));
            bounds.set(4, 4, w - 4, h - 4);
            canvas.drawRoundRect(bounds, h / 2, h / 2, n);
            canvas.drawText(f == STATE_FAILED ? "\u2715" : text, w / 2, textY, textPaint);
            return;
        }
        float r = h / 2 - 4;
        bounds.set(w / 2 - r, 4, w / 2 + r, h - 4);
        if (f == STATE_SUCCESS) {
            n.setColor(Color.rgb(0x4C, 0xAF, 0x50));
            canvas.drawOval(bounds, n);
            // The tick, like the cross, is a text glyph drawn whole at once; the library draws
            // both as animated strokes.
            canvas.drawText("\u2713", w / 2, textY, textPaint);
            return;
        }
        n.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        n.setStyle(Paint.Style.STROKE);
        n.setStrokeWidth(r / 5);
        canvas.drawArc(bounds, angle, 270, false, n);
        n.setStyle(Paint.Style.FILL);
        angle = (angle + 8) % 360;
        postInvalidateOnAnimation();
    }
}
