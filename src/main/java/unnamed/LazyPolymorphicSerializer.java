package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class LazyPolymorphicSerializer extends LambdaBase implements Provider2 {
    public final PolymorphicTypeSerializer<Object> kClass;

    public LazyPolymorphicSerializer(PolymorphicTypeSerializer<Object> kClass) {
        super(0);
        this.kClass = kClass;
    }

    @Override
    public final  Object invoke() {
        BuiltDescriptor descriptor = DescriptorBuilders.build(
                "kotlinx.serialization.Polymorphic",
                PolymorphicKinds.Open.INSTANCE,
                new DescriptorElement[0],
                new PolymorphicDescriptorBuilder(this.kClass));
        ClassRef<Object> kClass = this.kClass.baseClass;
        Intrinsics.checkNotNullParameter(kClass, "context");
        Object result = new ContextualDescriptor(descriptor, kClass);
        return result;
    }
}
