/*
 * Declares one shared Boolean attribute key named "ExpectSuccessAttributeKey".
 */
package unnamed;

import io.ktor.util.AttributeKey;

public final class AttributeKeys {
   public static final AttributeKey<Boolean> expectSuccessKey = new AttributeKey<>("ExpectSuccessAttributeKey");
}
