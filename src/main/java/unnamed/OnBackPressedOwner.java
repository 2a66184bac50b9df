package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * A component that provides an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedOwner extends ActivityOwner {

    /**
     * @return The {@link OnBackPressedDispatcher} of this component.
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
