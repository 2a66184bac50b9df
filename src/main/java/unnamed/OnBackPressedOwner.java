package unnamed;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleOwner;

/**
 * A component that provides an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedOwner extends LifecycleOwner {

    /**
     * @return The {@link OnBackPressedDispatcher} of this component.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
