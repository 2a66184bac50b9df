/*
 * Adapts the SDK's platform service client. The constructor passes a null nonce and routes the
 * completion callback to the subclass's onResult, and the request bundle is left as the base class
 * fills it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.internal.PlatformServiceClient;

/**
 * A Facebook platform service client as the older SDK built one: no nonce, nothing of its own in the
 * request, and the service's reply handed to onResult (facebook-core 16's client needs a nonce).
 */
public abstract class ServiceClientBase extends PlatformServiceClient {

    public ServiceClientBase(Context context, int requestMessage, int replyMessage, int protocolVersion, String applicationId) {
        super(context, requestMessage, replyMessage, protocolVersion, applicationId, null);
        // Registered here so every subclass gets its reply in onResult without wiring a listener
        // itself.
        setCompletedListener(this::onResult);
    }

    /** The service's reply; null when the service could not be reached. */
    public abstract void onResult(Bundle result);

    @Override
    protected void populateRequestBundle(Bundle data) {
    }
}
