/*
 * Lets a Java class implement GeneratedSerializer by supplying getChildren. The two default
 * methods route childSerializers to it and typeParametersSerializers to the library's
 * DefaultImpls.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;

/** A generated serializer with an initialize step; its child elements are its child serializers. */
public interface IntSubscribable<T> extends GeneratedSerializer<T> {
    void initialize();

    KSerializer<?>[] getChildren();

    default KSerializer<?>[] childSerializers() {
        return getChildren();
    }

    default KSerializer<?>[] typeParametersSerializers() {
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
