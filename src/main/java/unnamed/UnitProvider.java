package unnamed;

import kotlin.jvm.internal.Lambda;

public final class UnitProvider extends Lambda implements Provider2 {
    public final String typeName;
    public final SingletonSerializer<Object> serializer;

    public UnitProvider(SingletonSerializer provider) {
        super(0);
        this.typeName = "kotlin.Unit";
        this.serializer = provider;
    }

    /**
     * Builds a new descriptor named kotlin.Unit with no element descriptors on every call.
     */
    @Override
    public final Object invoke() {
        return ConfigHolder.createDescriptor(typeName, SerialKinds.UNIT.INSTANCE, new SerialDescriptor[0], new SerializerBlock(serializer));
    }
}
