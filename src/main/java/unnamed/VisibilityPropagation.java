/*
 * Base for transition propagations that store a view's visibility and center under the two keys
 * listed in PROPAGATION_KEYS.
 */
package unnamed;

import androidx.transition.TransitionPropagation;
import androidx.transition.TransitionValues;

public abstract class VisibilityPropagation extends TransitionPropagation {
    private static final String PROPNAME_VISIBILITY = "android:visibilityPropagation:visibility";

    private static final String PROPNAME_CENTER = "android:visibilityPropagation:center";

    public static final String[] PROPAGATION_KEYS = new String[] {
            PROPNAME_VISIBILITY,
            PROPNAME_CENTER
    };

    /**
     * Returns entry i of the stored center array, or -1 when either the values or the center entry
     * is missing. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public static int getViewCenter(final TransitionValues transitionValues, final int i) {
        if (transitionValues == null) {
            return -1;
        }
        final int[] position = (int[]) transitionValues.values.get(VisibilityPropagation.PROPNAME_CENTER);
        if (position == null) {
            return -1;
        }
        return position[i];
    }
}
