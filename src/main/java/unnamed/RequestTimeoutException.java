/*
 * An IOException whose message names the timed-out request's URL and its configured request
 * timeout, both read from the RequestBuilder at construction.
 */
package unnamed;

import io.ktor.client.plugins.HttpTimeout;
import io.ktor.client.engine.HttpClientEngineCapabilityKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Map;

public final class RequestTimeoutException extends IOException {
    public RequestTimeoutException(RequestBuilder requestBuilder) {
        super(buildMessage(requestBuilder));
    }

    private static String buildMessage(RequestBuilder request) {
        Intrinsics.checkNotNull(request, "request");
        String url = request.requestData.buildString();
        HttpTimeout.Plugin key = HttpTimeout.Plugin;
        // The timeout comes from the request's engine capability map, keyed by the HttpTimeout
        // plugin. When the map, the entry or its timeout is missing, the message says unknown.
        Map map = request.attributes.getOrNull(HttpClientEngineCapabilityKt.getENGINE_CAPABILITIES_KEY());
        Object timeout = null;
        HttpTimeout.HttpTimeoutCapabilityConfiguration timeoutValue = (HttpTimeout.HttpTimeoutCapabilityConfiguration) (map != null ? map.get(key) : null);
        if (timeoutValue != null) {
            timeout = timeoutValue.getRequestTimeoutMillis();
        }
        // For example, a 15000 ms timeout gives a message ending in request_timeout=15000 ms].
        return StringUtils.appendAll(new StringBuilder(), "Request timeout has expired [url=", url, ", request_timeout=")
                .append(timeout == null ? "unknown" : timeout).append(" ms]").toString();
    }
}
