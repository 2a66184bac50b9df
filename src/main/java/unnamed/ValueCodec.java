/*
 * String format that can also encode and decode single values with a given serializer.
 */
package unnamed;

import kotlinx.serialization.StringFormat;
import kotlinx.serialization.KSerializer;

public interface ValueCodec extends StringFormat {
   String encodeValue(KSerializer element, Object value);

   Object decodeValue(KSerializer element, String text);
}
