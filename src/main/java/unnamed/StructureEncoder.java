package unnamed;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;

/** A structure that is written and read through the same object. */
public interface StructureEncoder extends CompositeEncoder, CompositeDecoder {
}
