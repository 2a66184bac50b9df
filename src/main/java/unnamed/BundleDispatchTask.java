package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;

/**
 * Runnable that hands its action and extras to a new BundleDispatcher built on the shared
 * application context.
 */
public final class BundleDispatchTask implements Runnable {
    public final String action;
    public final Bundle extras;

    public BundleDispatchTask(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }

    @Override
    public final void run() {
        HashSet<ConfigFlag> flags = AppHolder.flags;
        Validation.checkInitialized();
        Context context = AppHolder.context;
        new BundleDispatcher(context, null).dispatch(action, extras);
    }
}
