/*
 * Defers one implicit app-event logging call until some thread runs the Runnable.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.InternalAppEventsLogger;
import com.facebook.internal.Validate;

import java.util.Set;


/**
 * Runnable that logs its action and extras through a new InternalAppEventsLogger built on the shared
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
        Set<LoggingBehavior> flags = FacebookSdk.getLoggingBehaviors();
        // Validate.sdkInitialized throws if the Facebook SDK is not initialized, so it must come
        // before getApplicationContext.
        Validate.sdkInitialized();
        Context context = FacebookSdk.getApplicationContext();
        // A fresh logger is built on each run, with null as its second constructor argument.
        new InternalAppEventsLogger(context, (String) null).logEventImplicitly(action, extras);
    }
}
