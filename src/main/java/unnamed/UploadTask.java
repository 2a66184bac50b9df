/*
 * One task type serving two unrelated roles. The fields hold different types depending on which
 * constructor built the object. execute casts them back to the Uploader, events and
 * TransportContext from the first constructor, while handle casts them to the API key, session id
 * and StaticSessionData from the second. Calling the method that does not match the constructor
 * fails with a ClassCastException, so each instance must be used only through the interface that
 * fits how it was built.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class UploadTask implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {
    /**
     * Uploader in the first form, API key string in the second.
     */
    public final Object uploaderOrApiKey;
    /**
     * Event iterable in the first form, session id string in the second.
     */
    public final Object eventsOrSessionId;
    /**
     * TransportContext in the first form, StaticSessionData in the second.
     */
    public final Object contextOrSessionData;
    /**
     * The same value in both forms, passed through unchanged.
     */
    public final long timestamp;

    // Constructor 1: for Uploader
    public UploadTask(Uploader uploader, Iterable events, TransportContext context, long timestamp) {
        this.uploaderOrApiKey = uploader;
        this.eventsOrSessionId = events;
        this.contextOrSessionData = context;
        this.timestamp = timestamp;
    }

    // Constructor 2: for CrashlyticsNativeComponentDeferredProxy
    public UploadTask(String apiKey, String sessionId, long timestamp, StaticSessionData sessionData) {
        this.uploaderOrApiKey = apiKey;
        this.eventsOrSessionId = sessionId;
        this.timestamp = timestamp;
        this.contextOrSessionData = sessionData;
    }

    // Method from SynchronizationGuard.CriticalSection interface
    @Override
    public final Object execute() {
        // Forwards the three cast values and the timestamp to Uploader.e and returns whatever that
        // call returns.
        return Uploader.e((Uploader) uploaderOrApiKey, (Iterable) eventsOrSessionId, (TransportContext) contextOrSessionData, timestamp);
    }

    // Method from Deferred.DeferredHandler interface
    @Override
    public final void handle(Provider handleProvider) {
        // Forwards the cast strings, the timestamp, the session data and the given provider to
        // CrashlyticsNativeComponentDeferredProxy.b.
        CrashlyticsNativeComponentDeferredProxy.b((String) uploaderOrApiKey, (String) eventsOrSessionId, timestamp,
                (StaticSessionData) contextOrSessionData, handleProvider);
    }
}
