package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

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
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}
