/*
 * Base class that serves both reading and writing of serialized values. Each read method that
 * takes a descriptor and an index forwards straight to the matching single-value decode call. Each
 * encode*Element call first marks the element with encodeElement and then writes the value with
 * the matching encode call. Subclasses supply every primitive encoder and decoder, the element
 * marker and the factory methods, and beginStructure expects the concrete object to also be a
 * StructureImpl.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;

import com.android.volley.Request;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kotlin.reflect.KClass;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.modules.SerializersModule;
import org.apache.http.HttpResponse;

@SuppressLint("AddedAbstractMethod")
public abstract class TaggedSerialCoder implements Decoder, TypedValueReader, Encoder, CompositeEncoder {
    public abstract void encodeContext(SerializersModule module);

    /**
     * Called by every encode*Element method before the value is written, with the same descriptor
     * and element index.
     */
    public abstract void encodeElement(SerialDescriptor descriptor, int index);

    public abstract KSerializer buildList(KClass descriptor, List list);

    @Override
    public abstract void encodeInt(int value);

    @Override
    public abstract void encodeLong(long value);

    @Override
    public abstract void encodeByte(byte value);

    @Override
    public abstract void encodeChar(char value);

    @Override
    public abstract void encodeShort(short value);

    @Override
    public abstract void encodeDouble(double value);

    /**
     * Reached from encodeStringElement only after that method has rejected a null value.
     */
    @Override
    public abstract void encodeString(String value);

    /**
     * Reached from encodeSerializableElement with a serializer checked for null but a value that
     * may be null.
     */
    @Override
    public abstract void encodeSerializableValue(SerializationStrategy serializer, Object value);

    @Override
    public abstract void encodeBoolean(boolean value);

    @Override
    public abstract void encodeFloat(float value);

    public abstract HttpResponse parseResponse(Request request, Map additionalHeaders)
            throws IOException;

    /**
     * Target of readBoolean; the other read methods map one-to-one onto the decode calls below in
     * the same way.
     */
    @Override
    public abstract boolean decodeBoolean();

    @Override
    public abstract char decodeChar();

    @Override
    public abstract double decodeDouble();

    @Override
    public abstract long decodeLong();

    public abstract DeserializationStrategy createEntity(String name, KClass descriptor);

    @Override
    public abstract byte decodeByte();

    @Override
    public abstract short decodeShort();

    @Override
    public abstract int decodeInt();

    @Override
    public abstract float decodeFloat();

    @Override
    public abstract String decodeString();

    public abstract SerializationStrategy createSerializerFor(Object obj, KClass classDescriptor);

    /**
     * Only the descriptor is checked; index plays no part, so values must be read in the order
     * they were written.
     */
    @Override
    public byte readByte(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeByte();
    }

    @Override
    public char readChar(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeChar();
    }

    @Override
    public double readDouble(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeDouble();
    }

    @Override
    public float readFloat(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeFloat();
    }

    @Override
    public long readLong(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeLong();
    }

    @Override
    public short readShort(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeShort();
    }

    /**
     * Returns whatever decodeString yields; like the other read methods, the element position is
     * neither checked nor advanced here.
     */
    @Override
    public String readString(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeString();
    }

    @Override
    public boolean readBoolean(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeBoolean();
    }

    @Override
    public int readInt(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeInt();
    }

    /**
     * Example: encodeDoubleElement(d, 2, 1.5) calls encodeElement(d, 2) and then
     * encodeDouble(1.5); the marker has to come first so the value belongs to element 2.
     */
    @Override
    public void encodeDoubleElement(SerialDescriptor descriptor, int index, double value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeDouble(value);
    }

    @Override
    public void encodeFloatElement(SerialDescriptor descriptor, int index, float value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeFloat(value);
    }

    @Override
    public void encodeByteElement(SerialDescriptor descriptor, int index, byte value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeByte(value);
    }

    @Override
    public void encodeCharElement(SerialDescriptor descriptor, int index, char value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeChar(value);
    }

    @Override
    public void encodeShortElement(SerialDescriptor descriptor, int index, short value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeShort(value);
    }

    @Override
    public void encodeBooleanElement(SerialDescriptor descriptor, int index, boolean value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeBoolean(value);
    }

    @Override
    public void encodeIntElement(SerialDescriptor descriptor, int index, int value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeInt(value);
    }

    @Override
    public void encodeLongElement(SerialDescriptor descriptor, int index, long value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeLong(value);
    }

    /**
     * The only primitive element writer that also checks its value for null, since a String
     * parameter can hold null.
     */
    @Override
    public void encodeStringElement(SerialDescriptor descriptor, int index, String value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(value, "value");
        encodeElement(descriptor, index);
        encodeString(value);
    }

    /**
     * The marker is written before delegating, so the nested value encodes as element index.
     */
    @Override
    public void encodeSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy serializer, Object value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        encodeElement(descriptor, index);
        encodeSerializableValue(serializer, value);
    }

    /**
     * A no-op; this class keeps no state that would need clearing.
     */
    @Override
    public void reset() {
    }

    /**
     * The cast requires every concrete subclass to also be a StructureImpl; any other subclass
     * fails here with ClassCastException.
     */
    @Override
    public StructureEncoder beginStructure(SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return ((StructureImpl) this).createStructure(descriptor);
    }

    /**
     * A no-op, so a structure opened by beginStructure needs no closing work at this level.
     */
    @Override
    public void endStructure(SerialDescriptor descriptor) {
    }
}
