package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A source of geocoding responses, queried by location or by text query with options, following
 * the Kotlin suspend-function calling form.
 */
public interface ResponseSource2 {

   Object send(LatLng location, Continuation continuation);

   Object sendWithCache(String query, RequestOptions options, Continuation<? super GeocodingResponse> continuation);
}
