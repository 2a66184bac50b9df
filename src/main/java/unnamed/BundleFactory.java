/*
 * Keeps one Bundle of extras; create returns a new Bundle built from it, so adding or removing
 * keys in the result leaves extras unchanged.
 */
package unnamed;

import android.os.Bundle;

/** Keeps a set of extras and hands out copies of it. */
public class BundleFactory {
    public final Bundle extras = new Bundle();

    public static Bundle create(BundleFactory owner) {
        return new Bundle(owner.extras);
    }
}
