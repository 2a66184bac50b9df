package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class BadResponseException extends IllegalStateException {

   /**
    * super must run first, so the message is built before the null checks.
    */
   public BadResponseException(Response response, String cachedResponseText) {
      super("Bad response: " + response + ". Text: \"" + cachedResponseText + "\"");
      Intrinsics.checkNotNull(response, "response");
      Intrinsics.checkNotNull(cachedResponseText, "cachedResponseText");
   }
}
