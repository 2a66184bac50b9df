/*
 * Single shared instance of a TaggedSerialCoder subclass that adds no members.
 */
package unnamed;

public final class DefaultValue extends TaggedSerialCoder {
    public static final DefaultValue INSTANCE = new DefaultValue();
}
