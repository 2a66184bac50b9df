/*
 * Helpers for a Volley-based HTTP stack: logging a finished response, draining an input stream
 * into a pooled byte array, and building a 304 Not Modified response from the request's cache
 * entry. The 304 builder merges fresh headers with cached ones, so the caller gets a full header
 * list and the cached body.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class NetworkResponses {

    public static final class HeaderEntry {
        public final String name;
        public final Header value;

        public HeaderEntry(String name, Header value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Always logs when VolleyLog.DEBUG is set. Otherwise it logs only responses whose elapsed value
     * exceeds 3000.
     */
    public static void logResponse(long elapsed, Request<?> request, byte[] responseBody, int statusCode) {
        if (VolleyLog.DEBUG || elapsed > 3000) {
            // The size shows null when no body was read; retryCount comes from the request's retry
            // policy at the moment of logging.
            VolleyLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]", request, Long.valueOf(elapsed), responseBody != null ? Integer.valueOf(responseBody.length) : "null", Integer.valueOf(statusCode), request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    public static byte[] readToByteArray(InputStream inputStream, int maxLength, ByteArrayPool byteArrayPool) throws IOException {
        // maxLength sets the stream's initial buffer size; that buffer comes from the same pool
        // and grows as writes need.
        PoolingByteArrayOutputStream pagedByteArrayOutputStream = new PoolingByteArrayOutputStream(byteArrayPool, maxLength);
        byte[] buffer = null;
        try {
            // Borrows a read buffer of at least 1024 bytes from the pool; each read fills up to
            // its full length.
            buffer = byteArrayPool.getBuf(1024);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    // At end of stream the collected bytes are returned, and the finally block
                    // still runs, so the input is closed and both pooled buffers go back.
                    return pagedByteArrayOutputStream.toByteArray();
                }
                pagedByteArrayOutputStream.write(buffer, 0, read);
            }
        } finally {
            // A close failure is logged, not thrown, so it cannot hide the return value or an
            // earlier read exception.
            try {
                inputStream.close();
            } catch (IOException e) {
                VolleyLog.e("Error occurred when closing InputStream");
            }
            byteArrayPool.returnBuf(buffer);
            pagedByteArrayOutputStream.close();
        }
    }

    public static NetworkResponse notModifiedResponse(Request<?> request, long requestLifetime, List<Header> processedHeaders) {
        Cache.Entry entry = request.getCacheEntry();
        if (entry != null) {
            // A case-insensitive set, so ETag and etag count as the same header name.
            TreeSet<String> headerNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            if (!processedHeaders.isEmpty()) {
                for (Header headerResponse : processedHeaders) {
                    headerNames.add(headerResponse.getName());
                }
            }
            // The processed headers come first and stay as given, so fresh values win over cached
            // ones of the same name.
            List<Header> headers = new ArrayList<>(processedHeaders);
            // allResponseHeaders can hold repeated header names; when it is null, the
            // single-valued responseHeaders map is the fallback.
            if (entry.allResponseHeaders != null) {
                if (!entry.allResponseHeaders.isEmpty()) {
                    for (Header header : entry.allResponseHeaders) {
                        // Example: processed holds ETag and the cache holds etag and Content-Type;
                        // only Content-Type is added.
                        if (!headerNames.contains(header.getName())) {
                            headers.add(header);
                        }
                    }
                }
            } else if (!entry.responseHeaders.isEmpty()) {
                for (Map.Entry<String, String> header2 : entry.responseHeaders.entrySet()) {
                    if (!headerNames.contains(header2.getKey())) {
                        headers.add(new Header(header2.getKey(), header2.getValue()));
                    }
                }
            }
            // The body comes from the cache entry, and the true flag marks the response as not
            // modified.
            return new NetworkResponse(304, entry.data, true, requestLifetime, headers);
        }
        // With no cache entry, the 304 carries no body and only the headers received.
        return new NetworkResponse(304, null, true, requestLifetime, processedHeaders);
    }
}
