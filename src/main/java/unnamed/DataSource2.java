/*
 * Declares a payload base type whose getters supply optional metadata, plus four abstract kinds
 * that differ in how they hold content: as an object, as nothing, as a byte channel or as a byte
 * array.
 */
package unnamed;

import io.ktor.utils.io.ByteReadChannel;
import io.ktor.http.HttpStatusCode;
import io.ktor.http.Headers;
import io.ktor.http.EmptyHeaders;
import io.ktor.http.ContentType;

/**
 * Base payload. By default it has no timeout, credentials or session, and its default source is
 * EmptyHeaders.
 */
public abstract class DataSource2 {
    public Long getTimeout() {
        return null;
    }

    public ContentType getCredentials() {
        return null;
    }

    public Headers getDefaultSource() {
        return EmptyHeaders.INSTANCE;
    }

    public HttpStatusCode getSessionValue() {
        return null;
    }

    /**
     * FlowSourceImpl turns each of these four kinds into a channel and throws for any other
     * subclass.
     */
    public static abstract class ObjectSource
    extends DataSource2 {
        public abstract Object getObjectValue();
    }

    public static abstract class NullSource
    extends DataSource2 {
    }

    public static abstract class FlowSource
    extends DataSource2 {
        public abstract ByteReadChannel getFlowValue();
    }

    public static abstract class BytesSource
    extends DataSource2 {
        public abstract byte[] getBytesValue();
    }
}
