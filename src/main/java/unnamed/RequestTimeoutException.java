package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Map;

public final class RequestTimeoutException extends IOException {
    public RequestTimeoutException(RequestBuilder requestBuilder) {
        super(buildMessage(requestBuilder));
    }

    private static String buildMessage(RequestBuilder request) {
        Intrinsics.checkNotNull(request, "request");
        String url = request.requestData.toUrlString();
        RequestConfig.TimeoutKey key = RequestConfig.KEY;
        Map map = request.attributes.getOrNull(RequestOptions.CAPABILITIES_KEY);
        Object timeout = null;
        RequestConfig.TimeoutValue timeoutValue = (RequestConfig.TimeoutValue) (map != null ? map.get(key) : null);
        if (timeoutValue != null) {
            timeout = timeoutValue.requestTimeoutMillis;
        }
        return StringBuilderUtils.create("Request timeout has expired [url=", url, ", request_timeout=")
                .append(timeout == null ? "unknown" : timeout).append(" ms]").toString();
    }
}
