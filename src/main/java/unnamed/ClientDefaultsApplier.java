/*
 * Copies every default header of the client config onto a request's headers.
 */
package unnamed;

import java.util.Map;

import io.ktor.http.HeadersBuilder;

/**
 * Adds the client's default request headers to a request's headers.
 */
public final class ClientDefaultsApplier {
    public final HttpClientConfig2 client;

    public ClientDefaultsApplier(HttpClientConfig2 client) {
        this.client = client;
    }

    public void invoke(HeadersBuilder headers) {
        for (Map.Entry<String, String> header : client.defaultRequestHeaders.entrySet()) {
            // append adds a value, so a header that is already present keeps its existing values
            // next to the default one.
            headers.append(header.getKey(), header.getValue());
        }
    }
}
