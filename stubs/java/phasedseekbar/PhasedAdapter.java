// Stand-in for the PhasedSeekBar widget (phasedseekbar): no registry serves it. The pictures of its positions.
package phasedseekbar;

import android.graphics.drawable.Drawable;

public interface PhasedAdapter {
    int getCount();

    /** The picture of a position; a state list shows whether it is selected or pressed. */
    Drawable getItem(int position);
}
