/*
 * Wraps a Ktor HttpResponse so that it reports its own call and body channel while taking its
 * other properties from the wrapped response. Status, headers, protocol version, request time and
 * response time are read from the delegate on each call. The coroutine context is captured once,
 * in the constructor.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import io.ktor.utils.io.ByteReadChannel;
import io.ktor.util.date.GMTDate;
import io.ktor.http.HttpStatusCode;
import io.ktor.http.HttpProtocolVersion;
import io.ktor.http.Headers;
import io.ktor.client.statement.HttpResponse;
import io.ktor.client.call.HttpClientCall;

public final class DelegatingResponse extends HttpResponse {
   public final HttpClientCall call;
   public final ByteReadChannel connection;
   public final HttpResponse delegate;
   public final CoroutineContext timeout;

   public DelegatingResponse(HttpClientCall call, ByteReadChannel connection, HttpResponse delegate) {
      this.call = call;
      this.connection = connection;
      this.delegate = delegate;
      this.timeout = delegate.getCoroutineContext();
   }

   @Override
   public final HttpStatusCode getStatus() {
      return this.delegate.getStatus();
   }

   @Override
   public final HttpClientCall getCall() {
      return this.call;
   }

   @Override
   public final CoroutineContext getCoroutineContext() {
      return this.timeout;
   }

   /**
    * Body reads go to the channel passed in, not to the delegate's content.
    */
   @Override
   public final ByteReadChannel getContent() {
      return this.connection;
   }

   @Override
   public final GMTDate getRequestTime() {
      return this.delegate.getRequestTime();
   }

   @Override
   public final GMTDate getResponseTime() {
      return this.delegate.getResponseTime();
   }

   @Override
   public final HttpProtocolVersion getVersion() {
      return this.delegate.getVersion();
   }

   @Override
   public final Headers getHeaders() {
      return this.delegate.getHeaders();
   }
}
