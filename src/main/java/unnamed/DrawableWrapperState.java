/*
 * Shared constant state for WrappedDrawableLollipop that holds the wrapped drawable's state and
 * the tint settings. Each newDrawable call builds a wrapper over this same state object.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableWrapperState extends Drawable.ConstantState {
    public int changingConfigurations;
    public Drawable.ConstantState drawableState;
    public ColorStateList tint = null;
    public PorterDuff.Mode tintMode = WrappedDrawableLollipop.DEFAULT_TINT_MODE;

    public DrawableWrapperState(DrawableWrapperState orig) {
        // A null original keeps the defaults: no tint, the default tint mode, zero configurations
        // and no wrapped state.
        if (orig != null) {
            changingConfigurations = orig.changingConfigurations;
            drawableState = orig.drawableState;
            tint = orig.tint;
            tintMode = orig.tintMode;
        }
    }

    @Override
    public int getChangingConfigurations() {
        // Merges both masks bitwise, so 0x1 here and 0x4 from the wrapped state give 0x5.
        return changingConfigurations
                | (drawableState != null ? drawableState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return new WrappedDrawableLollipop(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        return new WrappedDrawableLollipop(this, res);
    }
}
