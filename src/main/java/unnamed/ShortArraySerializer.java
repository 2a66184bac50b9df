/*
 * Serializer for short arrays. Writing emits the first size elements one by one. Reading decodes
 * each short and appends it to a ShortArrayBuilder that tracks a write position.
 */
package unnamed;

import kotlinx.serialization.internal.ShortSerializer;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlin.jvm.internal.Intrinsics;

public final class ShortArraySerializer extends PrimitiveArraySerializer {
    public static final ShortArraySerializer instance = new ShortArraySerializer();
    @Override
    public final void readElement(CompositeDecoder decoder, int index, Object o, boolean checkIndex) {
        ShortArrayBuilder builder = (ShortArrayBuilder) o;
        Intrinsics.checkNotNullParameter(builder, "builder");
        short value = decoder.decodeShortElement(descriptor, index);
        // Capacity is ensured before the store, and the value goes to builder.position rather than
        // to index, so elements land in arrival order.
        PrimitiveArrayBuilder.ensureCapacityDefault(builder);
        builder.buffer[builder.position++] = value;
    }
    @Override
    public final void writeContent(CompositeEncoder encoder, Object o, int size) {
        short[] content = (short[]) o;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(content, "content");

        for (int i = 0; i < size; i++) {
            // Each element is encoded under its own index i from 0 to size-1; entries past size
            // are not written.
            encoder.encodeShortElement(descriptor, i, content[i]);
        }
    }
    
    public ShortArraySerializer() {
        super(ShortSerializer.INSTANCE);
    }
    @Override
    public final int collectionSize(Object o) {
        // The size reported is the array's full length.
        short[] array = (short[])o;
        Intrinsics.checkNotNullParameter(array, "<this>");
        return array.length;
    }
    
    @Override
    public final Object toBuilder(Object o) {
        short[] array = (short[])o;
        Intrinsics.checkNotNullParameter(array, "<this>");
           return new ShortArrayBuilder(array);
    }
    
    @Override
    public final Object empty() {
        // A zero-length array stands for an empty collection.
        return new short[0];
    }
}
