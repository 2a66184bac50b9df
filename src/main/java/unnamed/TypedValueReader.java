package unnamed;

/**
 * Reads values by position from a structure described by an ElementDescriptor or
 * PrimitiveDescriptor. Some primitive reads accept only the narrower PrimitiveDescriptor.
 */
public interface TypedValueReader
{
    void reset();

    void close(ElementDescriptor desc);

    int getCount(ElementDescriptor desc);

    SerialCoder getState();

    int readInt(ElementDescriptor desc, int position);

    byte readByte(PrimitiveDescriptor desc, int position);

    short readShort(PrimitiveDescriptor desc, int position);

    long readLong(PrimitiveDescriptor desc, int position);

    float readFloat(PrimitiveDescriptor desc, int position);

    double readDouble(ElementDescriptor desc, int position);

    boolean readBoolean(PrimitiveDescriptor desc, int position);

    char readChar(PrimitiveDescriptor desc, int position);

    String readString(ElementDescriptor desc, int position);


    <T> T readObject(ElementDescriptor desc, int position, Value<T> deserializer, T previousValue);
}
