/*
 * When invoked, builds an open polymorphic SerialDescriptor named
 * kotlinx.serialization.Polymorphic, with no type-parameter descriptors and contents filled in by
 * PolymorphicDescriptorBuilder from the stored serializer. It then returns that descriptor wrapped
 * with the serializer's base class as context.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.PolymorphicKind;
import kotlinx.serialization.descriptors.ContextAwareKt;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class LazyPolymorphicSerializer extends Lambda implements Provider2 {
    public final PolymorphicSerializer<Object> kClass;

    public LazyPolymorphicSerializer(PolymorphicSerializer<Object> kClass) {
        // Arity 0 matches the no-argument invoke below.
        super(0);
        this.kClass = kClass;
    }

    @Override
    public final  Object invoke() {
        SerialDescriptor descriptor = SerialDescriptorsKt.buildSerialDescriptor(
                "kotlinx.serialization.Polymorphic",
                PolymorphicKind.OPEN.INSTANCE,
                new SerialDescriptor[0],
                new PolymorphicDescriptorBuilder(this.kClass));
        KClass<Object> kClass = this.kClass.baseClass;
        // Throws if baseClass is null, before withContext runs, so a descriptor is never returned
        // without its context class.
        Intrinsics.checkNotNullParameter(kClass, "context");
        Object result = ContextAwareKt.withContext(descriptor, kClass);
        return result;
    }
}
