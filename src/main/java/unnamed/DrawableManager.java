/*
 * Wraps AppCompat's ResourceManagerInternal singleton so drawables load with a TintHook installed
 * as its hooks, and applies TintInfo tints to drawables. install must run before the manager is
 * used; getInstance calls it on demand, and both lock the class, so the hooks are set at most
 * once. applyTint stands on its own: it turns a tint list and mode into a PorterDuff color filter
 * for one drawable state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.TintInfo;

/**
 * Shared entry point for loading and tinting drawables.
 */
public final class DrawableManager {
    /**
     * Set only inside install, so it stays null on any instance built another way.
     */
    public ResourceManagerInternal manager;

    public static DrawableManager instance;

    public static final PorterDuff.Mode defaultMode = PorterDuff.Mode.SRC_IN;

    public static synchronized void install() {
        if (instance == null) {
            instance = new DrawableManager();
            instance.manager=ResourceManagerInternal.get();
            ResourceManagerInternal resourceManager = instance.manager;
            TintHook hooks = new TintHook();
            synchronized (resourceManager) {
                resourceManager.setHooks(hooks);
            }
        }
    }

    /**
     * Get the shared instance of DrawableManager.
     */
    public static synchronized DrawableManager getInstance() {
        if (instance == null) {
			// install is static synchronized on the same class lock, so calling it here re-enters
			// the lock that getInstance already holds.
			DrawableManager.install();
        }
        return instance;
    }

    public final synchronized Drawable getDrawable(Context context,
                                int resId) {
        // The manager carries the TintHook that install set on it.
        return manager.getDrawable(context, resId);
    }

    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        return ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
    }
	
	public static void applyTint(Drawable drawable, TintInfo tint, int[] state) 
	{
        if (DrawableUtils.canSafelyMutateDrawable(drawable) && drawable.mutate() != drawable) {
            // the drawable could not be mutated, so leave its shared state alone
            return;
        }

        // With neither a tint list nor a mode, the filter is cleared. If only a mode is set,
        // tintList is null and the filter is set to null. With a list and no mode, SRC_IN is used.
        // The color is the list's entry for state, or 0 when no entry matches.
        if (tint.mHasTintList || tint.mHasTintMode) {
            ColorStateList tintList = tint.mHasTintList ? tint.mTintList : null;
            PorterDuff.Mode tintMode = tint.mHasTintMode ? tint.mTintMode : defaultMode;
            drawable.setColorFilter(tintList != null && tintMode != null
                    ? ResourceManagerInternal.getPorterDuffColorFilter(tintList.getColorForState(state, 0), tintMode)
                    : null);
        } else {
            drawable.clearColorFilter();
        }

        // Only on API 23 and lower is a redraw forced here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            drawable.invalidateSelf();
        }
    }
}
