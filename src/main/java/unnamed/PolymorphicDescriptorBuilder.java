/*
 * Used as the builder lambda when the polymorphic descriptor is built. It declares two required
 * elements in a fixed order: index 0 is "type" and index 1 is "value". Code that reads elements by
 * index depends on that order.
 */
package unnamed;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.SerialKind;
import kotlinx.serialization.internal.StringSerializer;

/** Fills the polymorphic descriptor: a "type" string and a "value" of the serializer's base class. */
public final class PolymorphicDescriptorBuilder extends Lambda implements Function1 {
    public final PolymorphicSerializer<Object> serializer;

    public PolymorphicDescriptorBuilder(PolymorphicSerializer<Object> serializer) {
        super(1);
        this.serializer = serializer;
    }

    @Override
    public Object invoke(Object arg) {
        ClassSerialDescriptorBuilder builder = (ClassSerialDescriptorBuilder) arg;
        // "type" uses the String descriptor, with no annotations, and is not optional.
        builder.element("type", StringSerializer.INSTANCE.getDescriptor(), Collections.emptyList(), false);
        // The value's descriptor is contextual and has no elements of its own. Its name carries
        // the base class's simple name, so a base class Shape gives
        // "kotlinx.serialization.Polymorphic<Shape>".
        SerialDescriptor value = SerialDescriptorsKt.buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.baseClass.getSimpleName() + '>',
                SerialKind.CONTEXTUAL.INSTANCE, new SerialDescriptor[0], (Function1) obj -> Unit.INSTANCE);
        builder.element("value", value, Collections.emptyList(), false);
        // Unit is returned, as the Function1 contract for a builder lambda expects.
        return Unit.INSTANCE;
    }
}
