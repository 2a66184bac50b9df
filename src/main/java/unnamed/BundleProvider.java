/*
 * Declares a callback through which an object supplies a Bundle of extras on request.
 */
package unnamed;

import android.os.Bundle;

/** Holder of the Callback that supplies extras. */
public final class BundleProvider {
    public interface Callback {
        Bundle getExtras();
    }
}
