/*
 * Runs on every layout pass of the login form and shows the logo only when the window's hidden
 * height, in dp, is under 200.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import telsanix.stepper.LoginFormActivity;

/** Hides the logo while the keyboard takes the lower part of the screen, and shows it again after. */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LoginFormActivity activity;
    public final float density;

    public LayoutChangeListener(LoginFormActivity activity, float density) {
        this.activity = activity;
        this.density = density;
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.rootLayout;
        // More than 200 dp missing from the window's height means the keyboard is up.
        float hiddenDp = (root.getRootView().getHeight() - root.getHeight()) / density;
        // E.g. density 2, root view 1920 px and layout 1200 px: 720 px is 360 dp, so the logo
        // hides.
        activity.setLogoVisible(hiddenDp < 200);
    }
}
