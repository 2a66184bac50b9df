package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Abstract coder that sends every descriptor-indexed read and write through the single-value hooks
 * declared here; subclasses supply the actual format.
 */
@SuppressLint("AddedAbstractMethod")
public abstract class TaggedSerialCoder implements Encoder, TypedValueReader, Codec, StructureCodec {
    public abstract void encodeContext(SerialModule module);

    /**
     * Called before each element value is written, so the subclass knows which field (descriptor,
     * index) the next value belongs to.
     */
    public abstract void encodeElement(SerialDescriptor descriptor, int index);

    public abstract Element buildList(ClassDescriptor descriptor, List list);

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

    @Override
    public abstract void encodeString(String value);

    @Override
    public abstract void encodeSerializableValue(SerialSaver serializer, Object value);

    @Override
    public abstract void encodeBoolean(boolean value);

    @Override
    public abstract void encodeFloat(float value);

    public abstract Response parseResponse(Request request, Map additionalHeaders)
            throws IOException;

    @Override
    public abstract boolean decodeBoolean();

    @Override
    public abstract char decodeChar();

    @Override
    public abstract double decodeDouble();

    @Override
    public abstract long decodeLong();

    public abstract Value createEntity(String name, ClassDescriptor descriptor);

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

    public abstract SerialSaver createSerializerFor(Object obj, ClassDescriptor classDescriptor);

    /**
     * Reads ignore index and only check that descriptor is non-null. The value comes straight from
     * the next decode call, so elements must be read in the order they were written.
     */
    @Override
    public byte readByte(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeByte();
    }

    @Override
    public char readChar(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeChar();
    }

    @Override
    public double readDouble(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeDouble();
    }

    @Override
    public float readFloat(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeFloat();
    }

    @Override
    public long readLong(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeLong();
    }

    @Override
    public short readShort(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeShort();
    }

    @Override
    public String readString(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeString();
    }

    @Override
    public boolean readBoolean(Descriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeBoolean();
    }

    @Override
    public int readInt(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return decodeInt();
    }

    /**
     * encodeElement must run before the value so the value is attached to the right element.
     */
    @Override
    public void encodeDoubleElement(SerialDescriptor descriptor, int index, double value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeDouble(value);
    }

    @Override
    public void encodeFloatElement(Descriptor descriptor, int index, float value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeFloat(value);
    }

    @Override
    public void encodeByteElement(Descriptor descriptor, int index, byte value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeByte(value);
    }

    @Override
    public void encodeCharElement(Descriptor descriptor, int index, char value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeChar(value);
    }

    @Override
    public void encodeShortElement(Descriptor descriptor, int index, short value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeShort(value);
    }

    @Override
    public void encodeBooleanElement(Descriptor descriptor, int index, boolean value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeBoolean(value);
    }

    @Override
    public void encodeIntElement(int index, int value, SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeInt(value);
    }

    @Override
    public void encodeLongElement(Descriptor descriptor, int index, long value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeLong(value);
    }

    /**
     * Unlike the primitive variants, a null value is rejected here before anything is written.
     */
    @Override
    public void encodeStringElement(SerialDescriptor descriptor, int index, String value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(value, "value");
        encodeElement(descriptor, index);
        encodeString(value);
    }

    /**
     * Only descriptor and serializer are null-checked; value is passed on as given.
     */
    @Override
    public void encodeSerializableElement(SerialDescriptor descriptor, int index, SerialSaver serializer, Object value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        encodeElement(descriptor, index);
        encodeSerializableValue(serializer, value);
    }

    /**
     * No-op; this base class holds nothing to reset.
     */
    @Override
    public void reset() {
    }

    /**
     * Works only on instances that are also StructureImpl; any other subclass fails here with
     * ClassCastException.
     */
    @Override
    public StructureEncoder beginStructure(SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return ((StructureImpl) this).createStructure(descriptor);
    }

    /**
     * No-op; closing a structure needs no bookkeeping in this base class.
     */
    @Override
    public void endStructure() {
    }
}
