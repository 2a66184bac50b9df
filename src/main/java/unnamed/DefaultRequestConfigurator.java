/*
 * One-argument Kotlin lambda for a default-request block: it casts its argument to
 * DefaultRequestBuilder and null-checks it. It then passes the builder's headers to a new
 * ClientDefaultsApplier built from the stored client config and returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import io.ktor.client.plugins.DefaultRequest;

public final class DefaultRequestConfigurator extends Lambda implements Function1 {
   public final HttpClientConfig2 client;

   @Override
   public Object invoke(Object arg) {
          DefaultRequest.DefaultRequestBuilder config = (DefaultRequest.DefaultRequestBuilder)arg;
            Intrinsics.checkNotNullParameter(config, "$this$defaultRequest");
               (new ClientDefaultsApplier(this.client)).invoke(config.getHeaders());
                  return Unit.INSTANCE;
   }

   public DefaultRequestConfigurator(HttpClientConfig2 client) {
          // Arity 1 for the Lambda base.
          super(1);
             this.client = client;
   }
}
