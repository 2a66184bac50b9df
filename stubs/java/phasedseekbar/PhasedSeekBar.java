// Stand-in for the PhasedSeekBar widget (phasedseekbar): no registry serves it. Only what the map screens
// call: a bar with the adapter's positions spread over its width; the finger drags the selected picture,
// the listener hears every touch (x in pixels, the nearest position), and the bar rests on a position.
package phasedseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.SeekBarInteractionListener;

public class PhasedSeekBar extends View {
    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private final Paint track = new Paint();
    private PhasedAdapter adapter;
    private SeekBarInteractionListener listener;
    private int position;
    private float dragX = -1;

    public PhasedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.GRAY);
        track.setStrokeWidth(6);
    }

    /** The bar rests on the middle position. */
    public void setAdapter(PhasedAdapter adapter) {
        this.adapter = adapter;
        setPosition(adapter.getCount() / 2);
    }

    public void setInteractionListener(SeekBarInteractionListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
        dragX = -1;
        invalidate();
    }

    /** The x of a position's centre. */
    private float anchor(int index) {
        int count = adapter == null ? 1 : adapter.getCount();
        float step = (float) getWidth() / Math.max(count, 1);
        return step * index + step / 2;
    }

    private int nearest(float x) {
        int count = adapter == null ? 1 : adapter.getCount();
        int index = (int) (x / ((float) getWidth() / Math.max(count, 1)));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        position = nearest(x);
        dragX = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ? -1 : x;
        invalidate();
        if (listener != null) {
            listener.onInteraction((int) x, position, event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawLine(anchor(0), y, anchor(adapter.getCount() - 1), y, track);
        int size = Math.min(getHeight(), (int) (getWidth() / (float) adapter.getCount()));
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable item = adapter.getItem(i);
            boolean current = i == position;
            float x = current && dragX >= 0 ? dragX : anchor(i);
            int half = (current ? size : size * 2 / 3) / 2;
            item.setState(current ? (dragX >= 0 ? STATE_PRESSED : STATE_SELECTED) : new int[0]);
            item.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            item.draw(canvas);
        }
    }
}
