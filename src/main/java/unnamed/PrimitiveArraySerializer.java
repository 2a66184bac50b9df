/*
 * The shared shape of primitive-array serializers for kotlinx.serialization. The descriptor is
 * built once from the element serializer's descriptor, and subclasses supply element decoding into
 * a builder, bulk encoding, the size, conversion to a builder and the empty array.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.PrimitiveArrayDescriptor;

/** Base of the primitive array serializers: element reads and writes go through the subclass. */
public abstract class PrimitiveArraySerializer {
    public final SerialDescriptor descriptor;

    public PrimitiveArraySerializer(KSerializer<?> elementSerializer) {
        this.descriptor = new PrimitiveArrayDescriptor(elementSerializer.getDescriptor());
    }

    public abstract void readElement(CompositeDecoder decoder, int index, Object builder, boolean checkIndex);

    /**
     * size is passed apart from content, and a subclass writes that many elements.
     */
    public abstract void writeContent(CompositeEncoder encoder, Object content, int size);

    public abstract int collectionSize(Object array);

    public abstract Object toBuilder(Object array);

    public abstract Object empty();
}
