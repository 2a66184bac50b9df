/*
 * An IllegalStateException whose message embeds the HTTP response and its cached body text.
 */
package unnamed;

import io.ktor.client.statement.HttpResponse;
import kotlin.jvm.internal.Intrinsics;

public class BadResponseException extends IllegalStateException {

   public BadResponseException(HttpResponse response, String cachedResponseText) {
      // super must run first, so a null argument is concatenated as "null" before the checks below
      // reject it.
      super("Bad response: " + response + ". Text: \"" + cachedResponseText + "\"");
      Intrinsics.checkNotNull(response, "response");
      Intrinsics.checkNotNull(cachedResponseText, "cachedResponseText");
   }
}
