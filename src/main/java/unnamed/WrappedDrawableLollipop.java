/*
 * Each instance inflates its own inner drawable from the shared constant state and reapplies that
 * state's tint list and mode. Returning the same state from getConstantState means copies made
 * from it share the tint settings.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.DrawableWrapper;

/**
 * A drawable drawn by a new copy of the drawable its shared state holds, tinted with that state's
 * tint (core's WrappedDrawableApi21 is package-private).
 */
public final class WrappedDrawableLollipop extends DrawableWrapper {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    public final DrawableWrapperState state;

    public WrappedDrawableLollipop(DrawableWrapperState state, Resources res) {
        // A null drawable state gives a wrapper with no inner drawable. The tint calls below still
        // run.
        super(state.drawableState == null ? null : state.drawableState.newDrawable(res));
        this.state = state;
        setTintList(state.tint);
        setTintMode(state.tintMode);
    }

    @Override
    public ConstantState getConstantState() {
        // The shared state object itself is returned, so every copy built from it starts with the
        // same settings.
        return state;
    }
}
