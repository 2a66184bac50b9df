package unnamed;

public final class PolymorphicSerializer<T> extends PolymorphicSerializerBase<T> {

    public final ClassType<T> baseClass;
    public LoggerList strategy;
    public final LazyValue descriptor;

    @Override
    public final String toString() {
        return "kotlinx.serialization.PolymorphicSerializer(baseClass: " + this.baseClass + ')';
    }

    @Override
    public final ClassType<T> getBaseClass() {
        return this.baseClass;
    }

    public PolymorphicSerializer(ClassHandle classHandle) {
        // Unchecked cast. A handle of another type fails only when the base class is used.
        this.baseClass = (ClassType<T>) classHandle;
        this.strategy = LoggerList.INSTANCE;
        // The descriptor is built on the first getDescriptor call, not in this constructor.
        this.descriptor = LazyFactory.create(2, new LazyPolymorphicSerializer((PolymorphicSerializer<Object>) this));
    }

    @Override
    public final u01 getDescriptor() {
        return (u01) this.descriptor.getValue();
    }
}
