/*
 * Suspending hook that takes a RequestBuilder and completes with an HttpClientCall.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import io.ktor.client.call.HttpClientCall;

public interface Emitter {
	public Object emit(RequestBuilder builder, Continuation<? super HttpClientCall> continuation);
}
