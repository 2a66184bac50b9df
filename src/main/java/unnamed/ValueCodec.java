package unnamed;

/**
 * Converts values of an element to and from text form.
 */
public interface ValueCodec extends BaseCodec {
   String encodeValue(Element element, Object value);

   Object decodeValue(Element element, String text);
}
