package unnamed;

import android.view.View;

/**
 * Has a single method, so it can be supplied as a lambda.
 */
public interface WindowInsetsListener {
    /**
     * Called with the window insets for the given view.
     *
     * @param insets the insets applied to the view
     * @return the insets to pass on
     */
    WindowInsetsState onApplyWindowInsets(View v, WindowInsetsState insets);
}
