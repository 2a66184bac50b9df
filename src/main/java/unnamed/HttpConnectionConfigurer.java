/*
 * Default hook for a plain HttpURLConnection, shared through one static instance: it casts and
 * null-checks the connection, changes nothing and returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.net.HttpURLConnection;

public final class HttpConnectionConfigurer extends Lambda implements Function1 {
    public static final HttpConnectionConfigurer instance = new HttpConnectionConfigurer();
    
    @Override
    public Object invoke(Object connection) {
        // A non-HttpURLConnection argument fails the cast first.
        Intrinsics.checkNotNullParameter((HttpURLConnection)connection, "$this$null");
        return Unit.INSTANCE;
    }
    
    public HttpConnectionConfigurer() {
        super(1);
    }
}
