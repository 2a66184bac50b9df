package unnamed;

public class BadResponseException extends IllegalStateException {

   /**
    * super must run first, so the message is built before the null checks.
    */
   public BadResponseException(Response response, String cachedResponseText) {
      super("Bad response: " + response + ". Text: \"" + cachedResponseText + "\"");
      Preconditions.checkNotNull(response, "response");
      Preconditions.checkNotNull(cachedResponseText, "cachedResponseText");
   }
}
