/*
 * Describes a body for a client to send: its length, content type and disposition. Byte-array
 * bodies are the one subtype defined here.
 */
package unnamed;

import io.ktor.http.ContentDisposition;
import io.ktor.http.ContentType;

/** Content sent as a request body. */
public abstract class OutgoingBody {
    /**
     * A boxed Long, so an implementation may return null when the length is not known.
     */
    public abstract Long getContentLength();

    public abstract ContentType getContentType();

    public abstract ContentDisposition getDisposition();

    /** A body whose content is one byte array. */
    public abstract static class BytesSource extends OutgoingBody {
        public abstract byte[] getBytes();
    }
}
