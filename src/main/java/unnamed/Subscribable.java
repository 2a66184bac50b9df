package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;

/**
 * An element that also exposes a reset operation and its child elements.
 */
public interface Subscribable<T> extends GeneratedSerializer<T> {
	void reset();

	public KSerializer<?> [] getChildren();
	
	// The child elements are the generated serializer's child serializers; it has no type parameters.
	default KSerializer<?>[] childSerializers() { return getChildren(); }

	default KSerializer<?>[] typeParametersSerializers() { return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this); }
}
