/*
 * Wraps a platform DisplayCutout so that two wrappers are equal, hash alike and print alike
 * whenever their wrapped cutouts do; a null cutout is allowed and hashes to 0.
 */
package unnamed;

import android.view.DisplayCutout;

import androidx.core.util.ObjectsCompat;

public final class DisplayCutoutCompat {

    public final DisplayCutout cutout;

    public DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison rather than instanceof, so only another DisplayCutoutCompat can
        // ever be equal.
        if (o == null || DisplayCutoutCompat.class != o.getClass()) {
            return false;
        }
        DisplayCutoutCompat that = (DisplayCutoutCompat) o;
        return ObjectsCompat.equals(cutout, that.cutout);
    }

    @Override
    public int hashCode() {
        return cutout == null ? 0 : cutout.hashCode();
    }

    @Override
    public String toString() {
        return "DisplayCutoutCompat{"
                + cutout
                + "}";
    }
}
