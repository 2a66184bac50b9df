/*
 * Invalid-argument exception that also carries the list of missing field names for callers.
 */
package unnamed;

import java.util.List;

public final class MissingFieldsException extends InvalidArgumentException {
   public final List<String> missingFields;

   public MissingFieldsException(List missingFields, String message, MissingFieldsException cause) {
      super(message, cause);
      this.missingFields = missingFields;
   }
}
