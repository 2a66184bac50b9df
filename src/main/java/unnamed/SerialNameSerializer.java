package unnamed;

import kotlinx.serialization.KSerializer;

/** The serializer SerialName names for itself; concrete formats supply the encoding. */
public abstract class SerialNameSerializer implements KSerializer<SerialName> {
}
