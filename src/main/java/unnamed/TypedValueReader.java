/*
 * Defines a reader that returns primitives, strings and decoded objects for an element index
 * within a structure given by a SerialDescriptor. Each read takes the descriptor and the index on
 * every call, so the reader need not track the current element.
 */
package unnamed;

import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.DeserializationStrategy;

/**
 * Reads values by position from a structure described by an SerialDescriptor or
 * SerialDescriptor. Some primitive reads accept only the narrower SerialDescriptor.
 */
public interface TypedValueReader
{
    void reset();

    /**
     * close and getCount take the descriptor of the structure they apply to.
     */
    void close(SerialDescriptor desc);

    int getCount(SerialDescriptor desc);

    /**
     * Returns the SerializersModule that callers can use when choosing deserializers.
     */
    SerializersModule getState();

    int readInt(SerialDescriptor desc, int position);

    byte readByte(SerialDescriptor desc, int position);

    short readShort(SerialDescriptor desc, int position);

    long readLong(SerialDescriptor desc, int position);

    float readFloat(SerialDescriptor desc, int position);

    double readDouble(SerialDescriptor desc, int position);

    boolean readBoolean(SerialDescriptor desc, int position);

    char readChar(SerialDescriptor desc, int position);

    String readString(SerialDescriptor desc, int position);


    <T> T readObject(SerialDescriptor desc, int position, DeserializationStrategy<T> deserializer, T previousValue);
}
