package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class HttpClientConfig2 {
    public final long timeoutMillis;

    public final Map<String, String> defaultRequestHeaders;

    public final List<Pair<String, ContextElement>> loggers;

    public HttpClientConfig2(long timeoutMillis, HeaderMap defaultRequestHeaders, int defaultsMask) {
        // each set bit in defaultsMask selects the default value for that argument
        if ((defaultsMask & 1) != 0) {
            timeoutMillis = 15L;
        }
        if ((defaultsMask & 2) != 0) {
            defaultRequestHeaders = HeaderMap.INSTANCE;
        }
        LoggerList loggers;
        if ((defaultsMask & 4) != 0) {
            loggers = LoggerList.INSTANCE;
        } else {
            loggers = null;
        }
        Intrinsics.checkNotNull(defaultRequestHeaders, "defaultRequestHeaders");
        Intrinsics.checkNotNull(loggers, "loggers");
        this.timeoutMillis = timeoutMillis;
        this.defaultRequestHeaders = defaultRequestHeaders;
        this.loggers = loggers;
    }

    public HttpClientConfig2() {
        this(0L, null, 7);
    }

    @Override
    public final String toString() {
        return "HttpClientConfig(timeoutMillis=" + this.timeoutMillis + ", defaultRequestHeaders=" + this.defaultRequestHeaders + ", loggers=" + this.loggers + ')';
    }

    @Override
    public final int hashCode() {
        long j = this.timeoutMillis;
        return (((((int) (j ^ (j >>> 32))) * 31) + this.defaultRequestHeaders.hashCode()) * 31)
                + this.loggers.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpClientConfig2)) {
            return false;
        }
        HttpClientConfig2 httpClientConfig2 = (HttpClientConfig2) obj;
        if (this.timeoutMillis != httpClientConfig2.timeoutMillis) {
            return false;
        }
        if (!Intrinsics.areEqual(this.defaultRequestHeaders, httpClientConfig2.defaultRequestHeaders)) {
            return false;
        }
        return Intrinsics.areEqual(this.loggers, httpClientConfig2.loggers);
    }
}
