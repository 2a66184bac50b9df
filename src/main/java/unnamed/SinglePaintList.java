package unnamed;

import android.graphics.Paint;

import org.osmdroid.views.overlay.PaintList;

/**
 * Simple paint list implementation based on a single Paint object.
 */
public final class SinglePaintList implements PaintList {
    public final Paint paint;

    public SinglePaintList(Paint paint){
        this.paint=paint;
    }

    @Override
    public Paint getPaint(){
        return paint;
    }

    /**
     * This per-segment overload returns null for every index and coordinate.
     */
    @Override
    public Paint getPaint(int index, float x0, float y0, float x1, float y1){
        return null;
    }
}
