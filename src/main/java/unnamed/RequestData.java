/*
 * A read-only view of an outgoing ktor request: method, url, body, attributes and the coroutine
 * context of its call.
 */
package unnamed;

import io.ktor.http.HttpMethod;
import io.ktor.http.Url;
import io.ktor.http.content.OutgoingContent;
import io.ktor.util.Attributes;
import kotlin.coroutines.CoroutineContext;

/** A request as sent: method, url, body, attributes and the context of its call. */
public interface RequestData {
    CoroutineContext getCoroutineContext();

    OutgoingContent getContent();

    Attributes getAttributes();

    HttpMethod getMethod();

    Url getUrl();
}
