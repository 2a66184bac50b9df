/*
 * Serializer for values typed by a base class, whose concrete subtype is resolved at runtime by
 * the inherited polymorphic logic. The descriptor is built lazily by LazyPolymorphicSerializer
 * from this instance on the first getDescriptor call.
 */
package unnamed;

import java.util.List;
import kotlinx.serialization.internal.AbstractPolymorphicSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.reflect.KClass;
import kotlin.collections.EmptyList;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;

public final class PolymorphicSerializer<T> extends AbstractPolymorphicSerializer<T> {

    public final KClass<T> baseClass;
    public List strategy;
    public final Lazy descriptor;

    @Override
    public final String toString() {
        return "kotlinx.serialization.PolymorphicSerializer(baseClass: " + this.baseClass + ')';
    }

    @Override
    public final KClass<T> getBaseClass() {
        return this.baseClass;
    }

    public PolymorphicSerializer(KClass classHandle) {
        this.baseClass = (KClass<T>) classHandle;
        this.strategy = EmptyList.INSTANCE;
        // In PUBLICATION mode, concurrent first calls may each run the initializer, but only the
        // first stored result is kept and returned.
        this.descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new LazyPolymorphicSerializer((PolymorphicSerializer<Object>) this));
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return (SerialDescriptor) this.descriptor.getValue();
    }
}
