/*
 * Reads the OnSwipe attributes of an XML element into public fields, and turns two of them into
 * vectors by table lookup. touchAnchorSide selects a row of v that sets h and g, and dragDirection
 * selects a row of w that sets i and j. The tables v and w are static, so every instance shares
 * them. b(boolean) repoints some of their rows and then refreshes this instance's h, g, i and j
 * from them. a(ViewGroup, RectF) fills a caller's rectangle with the bounds of the view named by
 * touchRegionId, or returns null.
 */
package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.R;

public final class b {
    public final MotionLayout o;
    
    public float m;
    public float n;
    
    public int a = 0;
    public int b = 0;
    
    public int c = 0;
    /**
     * The resource ids stay -1 when their attribute is absent from the element: d holds
     * touchAnchorId, e touchRegionId and f limitBoundsTo.
     */
    public int d = -1;
    public int e = -1;
    public int f = -1;
    
    public float g = 0.5f;
    public float h = 0.5f;
    public float i = 0.0f;
    public float j = 1.0f;
    public boolean k = false;
    public float[] l = new float[2];
    public float p = 4.0f;
    public float q = 1.2f;
    public boolean r = true;
    public float s = 1.0f;
    public int t = 0;
    public float u = 10.0f;
    
    public static final float[][] v;
    public static final float[][] w;
    
    public b(final Context context, final MotionLayout motionLayout, final XmlResourceParser xmlResourceParser) {
        super();
        this.o = motionLayout;
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(xmlResourceParser), R.styleable.OnSwipe);
        // Only attributes present on the element are visited, so every field not set there keeps
        // its initializer default.
        for (int indexCount = obtainStyledAttributes.getIndexCount(), i = 0; i < indexCount; ++i) {
            final int index = obtainStyledAttributes.getIndex(i);
            if (index == R.styleable.OnSwipe_touchAnchorId) {
                this.d = obtainStyledAttributes.getResourceId(index, this.d);
            }
            else if (index == R.styleable.OnSwipe_touchAnchorSide) {
                this.a = obtainStyledAttributes.getInt(index, this.a);
                // The attribute value indexes v directly, so it must lie in 0 to 6 or the lookup
                // throws. For value 2, v[2] = {1.0, 0.5} sets h = 1.0 and g = 0.5; note that h
                // takes element 0.
                final float[] array = v[this.a];
                this.h = array[0];
                this.g = array[1];
            }
            else if (index == R.styleable.OnSwipe_dragDirection) {
                this.b = obtainStyledAttributes.getInt(index, this.b);
                // Same scheme with w, valid for 0 to 5: value 1 gives w[1] = {0, 1}, so i = 0 and
                // j = 1.
                final float[] array2 = w[this.b];
                this.i = array2[0];
                this.j = array2[1];
            }
            else if (index == R.styleable.OnSwipe_maxVelocity) {
                this.p = obtainStyledAttributes.getFloat(index, this.p);
            }
            else if (index == R.styleable.OnSwipe_maxAcceleration) {
                this.q = obtainStyledAttributes.getFloat(index, this.q);
            }
            else if (index == R.styleable.OnSwipe_moveWhenScrollAtTop) {
                this.r = obtainStyledAttributes.getBoolean(index, this.r);
            }
            else if (index == R.styleable.OnSwipe_dragScale) {
                this.s = obtainStyledAttributes.getFloat(index, this.s);
            }
            else if (index == R.styleable.OnSwipe_dragThreshold) {
                this.u = obtainStyledAttributes.getFloat(index, this.u);
            }
            else if (index == R.styleable.OnSwipe_touchRegionId) {
                this.e = obtainStyledAttributes.getResourceId(index, this.e);
            }
            else if (index == R.styleable.OnSwipe_onTouchUp) {
                this.c = obtainStyledAttributes.getInt(index, this.c);
            }
            else if (index == R.styleable.OnSwipe_nestedScrollFlags) {
                this.t = obtainStyledAttributes.getInteger(index, 0);
            }
            else if (index == R.styleable.OnSwipe_limitBoundsTo) {
                this.f = obtainStyledAttributes.getResourceId(index, 0);
            }
        }
        // Recycled after the last read, because a TypedArray must not be read once recycled.
        obtainStyledAttributes.recycle();
    }
    
    /**
     * Returns the bounds of the touch-region view in its parent's coordinates, written into the
     * passed rectangle and returned so that no new object is made. Returns null when touchRegionId
     * was never set or when no descendant of viewGroup has that id.
     */
    public final RectF a(final ViewGroup viewGroup, final RectF rectF) {
        final int touchRegionId = this.e;
        if (touchRegionId == -1) {
            return null;
        }
        final View viewById = viewGroup.findViewById(touchRegionId);
        if (viewById == null) {
            return null;
        }
        rectF.set(viewById.getLeft(), viewById.getTop(), viewById.getRight(), viewById.getBottom());
        return rectF;
    }
    
    /**
     * Points rows 4 and 5 of w and rows 5 and 6 of v at other rows of the same tables, sharing
     * them by reference rather than copying. With reversed false the tables hold the values they
     * start with (w[4] = {-1, 0}, v[5] = {0, 0.5}). With reversed true those rows are swapped, so
     * w[4] becomes {1, 0}. Because the tables are static, any other instance also reads the
     * changed rows on its next lookup.
     */
    public final void b(final boolean reversed) {
        if (reversed) {
            w[4] = w[3];
            w[5] = w[2];
            v[5] = v[2];
            v[6] = v[1];
        }
        else {
            w[4] = w[2];
            w[5] = w[3];
            v[5] = v[1];
            v[6] = v[2];
        }
        // Without this reload, h, g, i and j would keep the values taken from the rows before they
        // were repointed.
        final float[] array = v[this.a];
        this.h = array[0];
        this.g = array[1];
        final float[] array2 = w[this.b];
        this.i = array2[0];
        this.j = array2[1];
    }
    
    @Override
    public final String toString() {
        // Shows only the drag vector, for example "0.0 , 1.0" for dragDirection 1.
        return this.i + " , " + this.j;
    }
    
    static {
        v = new float[][] { { 0.5f, 0.0f }, { 0.0f, 0.5f }, { 1.0f, 0.5f }, { 0.5f, 1.0f }, { 0.5f, 0.5f }, { 0.0f, 0.5f }, { 1.0f, 0.5f } };
        w = new float[][] { { 0.0f, -1.0f }, { 0.0f, 1.0f }, { -1.0f, 0.0f }, { 1.0f, 0.0f }, { -1.0f, 0.0f }, { 1.0f, 0.0f } };
    }
}
