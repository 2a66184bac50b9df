/*
 * Supplies a PhasedSeekBar with one drawable per position, each loaded once from the given
 * resource ids.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import phasedseekbar.PhasedAdapter;

/** The pictures of a PhasedSeekBar's positions, from drawable resources (state lists). */
public final class ButtonSliderAdapter implements PhasedAdapter {
    public final Drawable[] items;

    public ButtonSliderAdapter(Resources resources, int[] drawableIds) {
        // There are exactly as many positions as ids given. getItem with an index outside that
        // range throws ArrayIndexOutOfBoundsException.
        items = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            items[i] = resources.getDrawable(drawableIds[i]);
        }
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Drawable getItem(int position) {
        return items[position];
    }
}
