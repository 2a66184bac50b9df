/*
 * Descriptor-building lambda for an object serializer that adds no elements to the descriptor.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.internal.ObjectSerializer;

/** Builder block of an object's descriptor: an object has no elements, so nothing is added. */
public final class SerializerBlock extends Lambda implements Function1 {
    public final ObjectSerializer<Object> serializer;

    public SerializerBlock(ObjectSerializer<Object> serializer) {
        // Arity 1, for the single builder argument.
        super(1);
        this.serializer = serializer;
    }

    @Override
    public Object invoke(Object builder) {
        // Ignores the builder and returns Unit, leaving the descriptor empty.
        return Unit.INSTANCE;
    }
}
