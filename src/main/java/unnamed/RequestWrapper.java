/*
 * Adapts a client call and its HttpRequestData to RequestData. Method, URL, body and attributes
 * are read once in the constructor and returned as they are, while the coroutine context is
 * fetched from the call on each request.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import io.ktor.util.Attributes;
import io.ktor.http.content.OutgoingContent;
import io.ktor.http.Url;
import io.ktor.http.HttpMethod;
import io.ktor.client.request.HttpRequestData;
import io.ktor.client.call.HttpClientCall;

public final class RequestWrapper implements RequestData {
    public final HttpClientCall call;

    public final HttpMethod method;
    public final Url url;
    public final OutgoingContent body;
    public final Attributes attributes;

    public RequestWrapper(HttpClientCall call, HttpRequestData builder) {
        this.call = call;

        this.method = builder.getMethod();
        this.url = builder.getUrl();
        this.body = builder.getBody();
        this.attributes = builder.getAttributes();
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Not cached, so it always matches the call's current context.
        return this.call.getCoroutineContext();
    }

    @Override
    public OutgoingContent getContent() {
        return this.body;
    }

    @Override
    public Attributes getAttributes() {
        return this.attributes;
    }

    @Override
    public HttpMethod getMethod() {
        return this.method;
    }

    @Override
    public Url getUrl() {
        return this.url;
    }

}
