/*
 * Immutable value holder for an HTTP client's timeout, default request headers and logger
 * callbacks, with field-based equality, hashing and text form. The four-argument constructor fills
 * unset arguments from a bitmask; the no-argument constructor passes mask 7 so all three defaults
 * apply.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class HttpClientConfig2 {
    public final long timeoutMillis;

    public final Map<String, String> defaultRequestHeaders;

    public final List<Function1<String, Unit>> loggers;

    /**
     * For example, mask 5 (1|4) gives a timeout of 15 and an empty logger list but keeps the
     * caller's headers.
     */
    public HttpClientConfig2(long timeoutMillis, Map defaultRequestHeaders, List loggers, int defaultsMask) {
        // each set bit in defaultsMask selects the default value for that argument
        if ((defaultsMask & 1) != 0) {
            timeoutMillis = 15L;
        }
        if ((defaultsMask & 2) != 0) {
            defaultRequestHeaders = MapsKt.emptyMap();
        }
        if ((defaultsMask & 4) != 0) {
            loggers = EmptyList.INSTANCE;
        }
        // These checks run after the defaults, so null is accepted for headers or loggers only
        // when that argument's bit is set.
        Intrinsics.checkNotNull(defaultRequestHeaders, "defaultRequestHeaders");
        Intrinsics.checkNotNull(loggers, "loggers");
        this.timeoutMillis = timeoutMillis;
        this.defaultRequestHeaders = defaultRequestHeaders;
        this.loggers = loggers;
    }

    public HttpClientConfig2() {
        // Mask 7 is 1|2|4, so all three placeholder arguments are replaced.
        this(0L, null, null, 7);
    }

    @Override
    public final String toString() {
        return "HttpClientConfig(timeoutMillis=" + this.timeoutMillis + ", defaultRequestHeaders=" + this.defaultRequestHeaders + ", loggers=" + this.loggers + ')';
    }

    @Override
    public final int hashCode() {
        long j = this.timeoutMillis;
        // XOR folds the long's high and low halves into an int, then the fields are combined with
        // multiplier 31, over the same fields equals compares.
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
