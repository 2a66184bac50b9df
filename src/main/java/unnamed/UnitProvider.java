/*
 * Zero-argument lambda that, on each invoke, builds a new SerialDescriptor named kotlin.Unit. The
 * descriptor is of kind OBJECT, has no type parameters, and is filled in by a SerializerBlock over
 * the stored ObjectSerializer.
 */
package unnamed;

import kotlinx.serialization.internal.ObjectSerializer;
import kotlinx.serialization.descriptors.StructureKind;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.jvm.internal.Lambda;

public final class UnitProvider extends Lambda implements Provider2 {
    public final String typeName;
    public final ObjectSerializer<Object> serializer;

    public UnitProvider(ObjectSerializer provider) {
        // Arity 0 matches the no-argument invoke.
        super(0);
        this.typeName = "kotlin.Unit";
        this.serializer = provider;
    }

    @Override
    public final Object invoke() {
        return SerialDescriptorsKt.buildSerialDescriptor(typeName, StructureKind.OBJECT.INSTANCE, new SerialDescriptor[0], new SerializerBlock(serializer));
    }
}
