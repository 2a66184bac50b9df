/*
 * Callback for touches on a PhasedSeekBar.
 */
package unnamed;

import android.view.MotionEvent;

/** Hears every touch of a PhasedSeekBar: the finger's x in pixels and the position nearest to it. */
public interface SeekBarInteractionListener {
    void onInteraction(int x, int position, MotionEvent event);
}
