/*
 * Default hook for an HttpsURLConnection, shared through one static instance; it only casts and
 * null-checks the connection and returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsConnectionConfigurer extends Lambda implements Function1 {
   public static final HttpsConnectionConfigurer instance = new HttpsConnectionConfigurer();

   @Override
   public Object invoke(Object connection) {
      // Other argument types throw ClassCastException here.
      Intrinsics.checkNotNullParameter((HttpsURLConnection)connection, "it");
      return Unit.INSTANCE;
   }

   public HttpsConnectionConfigurer() {
      super(1);
   }
}
