/*
 * Models a geocoding reply as one of three variants: Failure with a reason, Success with a list of
 * Address entries, and UnsupportedPlatform with a platform name. Each variant has its own
 * serializer. It writes fields as indexed elements of a descriptor built in its static block. It
 * reads them back in a loop over decodeElementIndex that sets one bit per field in a mask. The
 * mask goes to a constructor that refuses the object unless every required bit is set, so a
 * missing field stops construction. Address delegates its coordinates to LatLng's serializer, and
 * the polymorphic serializer for the base type comes from GeocodingResponseSerializerFactory.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public abstract class GeocodingResponse
{
    static {
        // PUBLICATION mode lets several threads run the factory at once and keeps whichever value
        // is published first.
        LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, GeocodingResponseSerializerFactory.INSTANCE);
    }

    /**
     * Variant carrying a failure reason, its single required element at index 0.
     */
    @Serializable
    public static final class Failure extends GeocodingResponse
    {
        public final String reason;

        public static final int serialVersion = 0;

        /**
         * Serializer for Failure; one shared INSTANCE uses a descriptor built once when the class
         * initializes.
         */
        public static final class FailureSerializer implements Subscribable {
            /**
             * INSTANCE is assigned before the static block runs (Java runs static initializers in
             * textual order), so the descriptor built there gets a non-null serializer reference.
             */
            public static final FailureSerializer INSTANCE = new FailureSerializer();
            public static final PluginGeneratedSerialDescriptor descriptor;

            @Override
            public final void serialize(Encoder encoder, Object obj) {
                Failure value = (Failure) obj;
                Intrinsics.checkNotNull(encoder, "encoder");
                Intrinsics.checkNotNull(value, "value");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                // Fields are written between beginStructure and endStructure on the same
                // descriptor, and each index must match the order in which the static block added
                // the elements.
                CompositeEncoder output = encoder.beginStructure(serialDesc);
                Intrinsics.checkNotNull(output, "output");
                Intrinsics.checkNotNull(serialDesc, "serialDesc");
                output.encodeStringElement(serialDesc, 0, value.reason);
                output.endStructure(serialDesc);
            }

            @Override
            public final Object deserialize(Decoder decoder) {
                Intrinsics.checkNotNull(decoder, "decoder");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                CompositeDecoder input = decoder.beginStructure(serialDesc);
                // Whatever decodeSequentially returns, fields are read through the index loop
                // below, which accepts elements in any order.
                input.decodeSequentially();
                String reason = null;
                int readFields = 0;
                int it = 1;
                while (it != 0) {
                    // -1 marks the end of the structure and ends the loop; any index other than -1
                    // and 0 throws UnknownFieldException.
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            it = 0;
                            break;
                        case 0:
                            reason = input.decodeStringElement(serialDesc, 0);
                            // Bit 0 records that reason was seen; a repeated key overwrites reason
                            // and sets the same bit again.
                            readFields |= 1;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(serialDesc);
                // If the input never held reason, readFields is still 0 and the constructor
                // rejects it.
                return new Failure(readFields, reason);
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final void reset() {
            }

            @Override
            public final KSerializer<?>[] getChildren() {
                // One child serializer per element, in element order.
                return new KSerializer<?>[] { StringSerializer.INSTANCE };
            }

            static {
                // The element count 1 must match the single addElement call; false marks reason as
                // not optional.
                PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.example.geocoder.google.entities.GoogleGeocodingResponse.Failure", INSTANCE, 1);
                desc.addElement("reason", false);
                descriptor = desc;
            }
        }

        /**
         * Constructor used by deserialization. Bit 0 of seenFields must be set. If
         * PluginExceptionsKt.throwMissingFieldException returns, throw null still stops construction with a
         * NullPointerException.
         */
        public Failure(int seenFields, String reason) {
            super(0);
            // Example: seenFields 2 gives 2 & 1 = 0, not 1, so the missing-field exception is
            // raised; bits above bit 0 are ignored.
            if (1 != (seenFields & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seenFields, 1, FailureSerializer.descriptor);
                throw null;
            }
            this.reason = reason;
        }

        /**
         * Direct construction accepts any reason, including null, without a check.
         */
        public Failure(final String reason) {
            this.reason = reason;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Failure(reason=");
            sb.append(this.reason);
            sb.append(')');
            return sb.toString();
        }

        @Override
        public int hashCode() {
            // A null reason throws NullPointerException here, while equals compares null reasons
            // without error.
            return this.reason.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Failure)) {
                return false;
            }
            // Intrinsics.areEqual is null-safe, so two null reasons count as equal.
            if (!Intrinsics.areEqual((Object)this.reason, (Object)((Failure)o).reason)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Variant holding the list of addresses, its single required element at index 0.
     */
    @Serializable
    public static final class Success extends GeocodingResponse
    {
        public final List<GeocodingResponse.Success.Address> addresses;

        public static final int serialVersion = 0;

        /**
         * Serializer for Success, laid out like FailureSerializer but with one list element.
         */
        public static final class SuccessSerializer implements Subscribable {
            public static final SuccessSerializer INSTANCE = new SuccessSerializer();
            public static final PluginGeneratedSerialDescriptor descriptor;

            @Override
            public final void serialize(Encoder encoder, Object obj) {
                Success value = (Success) obj;
                Intrinsics.checkNotNull(encoder, "encoder");
                Intrinsics.checkNotNull(value, "value");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                CompositeEncoder output = encoder.beginStructure(serialDesc);
                Intrinsics.checkNotNull(output, "output");
                Intrinsics.checkNotNull(serialDesc, "serialDesc");
                // The list goes through a new ArrayListSerializer wrapping AddressSerializer, so
                // each entry is encoded by AddressSerializer in list order.
                output.encodeSerializableElement(serialDesc, 0, new ArrayListSerializer(Address.AddressSerializer.INSTANCE), value.addresses);
                output.endStructure(serialDesc);
            }

            @Override
            public final Object deserialize(Decoder decoder) {
                Intrinsics.checkNotNull(decoder, "decoder");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                CompositeDecoder input = decoder.beginStructure(serialDesc);
                input.decodeSequentially();
                List addresses = null;
                int readFields = 0;
                int it = 1;
                while (it != 0) {
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            it = 0;
                            break;
                        case 0:
                            // The previous value of addresses is passed as the old value, which is
                            // null the first time the element appears.
                            addresses = (List) input.decodeSerializableElement(serialDesc, 0, new ArrayListSerializer(Address.AddressSerializer.INSTANCE), addresses);
                            // Bit 0 marks addresses as seen; without it the Success constructor
                            // refuses the result.
                            readFields |= 1;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(serialDesc);
                return new Success(readFields, addresses);
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final void reset() {
            }

            @Override
            public final KSerializer<?>[] getChildren() {
                // A new ArrayListSerializer is built on each call rather than shared.
                return new KSerializer<?>[] { new ArrayListSerializer(Address.AddressSerializer.INSTANCE) };
            }

            static {
                // Element count 1 matches the one addElement call for addresses.
                PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.example.geocoder.google.entities.GoogleGeocodingResponse.Success", INSTANCE, 1);
                desc.addElement("addresses", false);
                descriptor = desc;
            }
        }

        /**
         * One geocoded place; all five elements are required when deserialized.
         */
        @Serializable
        public static final class Address
        {
            public final LatLng coordinates;
            public final String city;
            public final String street;
            public final String house;
            /**
             * Set to -1 by the public constructor, so only deserialized addresses carry an id read
             * from input.
             */
            public final int id;

            /**
             * Serializer for Address with five elements; its INSTANCE is also set before the
             * static block that builds the descriptor.
             */
            public static final class AddressSerializer implements Subscribable {
                public static final AddressSerializer INSTANCE = new AddressSerializer();
                public static final PluginGeneratedSerialDescriptor descriptor;

                @Override
                public final void serialize(Encoder encoder, Object obj) {
                    Address value = (Address) obj;
                    Intrinsics.checkNotNull(encoder, "encoder");
                    Intrinsics.checkNotNull(value, "value");
                    PluginGeneratedSerialDescriptor serialDesc = descriptor;
                    CompositeEncoder output = encoder.beginStructure(serialDesc);
                    Intrinsics.checkNotNull(output, "output");
                    Intrinsics.checkNotNull(serialDesc, "serialDesc");
                    // Elements are written in index order id, city, street, house, coordinates,
                    // matching the addElement calls, not the field declaration order.
                    output.encodeIntElement(serialDesc, 0, value.id);
                    output.encodeStringElement(serialDesc, 1, value.city);
                    output.encodeStringElement(serialDesc, 2, value.street);
                    output.encodeStringElement(serialDesc, 3, value.house);
                    output.encodeSerializableElement(serialDesc, 4, LatLng.LatLngSerializer.INSTANCE, value.coordinates);
                    output.endStructure(serialDesc);
                }

                @Override
                public final Object deserialize(Decoder decoder) {
                    Intrinsics.checkNotNull(decoder, "decoder");
                    PluginGeneratedSerialDescriptor serialDesc = descriptor;
                    CompositeDecoder input = decoder.beginStructure(serialDesc);
                    input.decodeSequentially();
                    int id = 0;
                    String city = null;
                    String street = null;
                    String house = null;
                    LatLng coordinates = null;
                    // One bit per element index: id 1, city 2, street 4, house 8, coordinates 16.
                    int readFields = 0;
                    int it = 1;
                    while (it != 0) {
                        int index = input.decodeElementIndex(serialDesc);
                        switch (index) {
                            case -1:
                                it = 0;
                                break;
                            case 0:
                                id = input.decodeIntElement(serialDesc, 0);
                                readFields |= 1;
                                break;
                            case 1:
                                city = input.decodeStringElement(serialDesc, 1);
                                readFields |= 2;
                                break;
                            case 2:
                                street = input.decodeStringElement(serialDesc, 2);
                                readFields |= 4;
                                break;
                            case 3:
                                house = input.decodeStringElement(serialDesc, 3);
                                readFields |= 8;
                                break;
                            case 4:
                                // Coordinates are decoded by LatLngSerializer, with the earlier
                                // value passed as the old value.
                                coordinates = (LatLng) input.decodeSerializableElement(serialDesc, 4, LatLng.LatLngSerializer.INSTANCE, coordinates);
                                readFields |= 16;
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    }
                    input.endStructure(serialDesc);
                    // The collected mask decides in the constructor whether every element was
                    // present.
                    return new Address(readFields, id, city, street, house, coordinates);
                }

                @Override
                public final SerialDescriptor getDescriptor() {
                    return descriptor;
                }

                @Override
                public final void reset() {
                }

                @Override
                public final KSerializer<?>[] getChildren() {
                    // Children follow element order: one int, three strings, then LatLng.
                    return new KSerializer<?>[] { IntSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, LatLng.LatLngSerializer.INSTANCE };
                }

                static {
                    // Element count 5 must match the five addElement calls, and their order fixes
                    // the indexes 0 to 4 used by serialize and deserialize.
                    PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.example.geocoder.google.entities.GoogleGeocodingResponse.Success.Address", INSTANCE, 5);
                    desc.addElement("id", false);
                    desc.addElement("city", false);
                    desc.addElement("street", false);
                    desc.addElement("house", false);
                    desc.addElement("coordinates", false);
                    descriptor = desc;
                }
            }

            public Address(int seenFields, int id, String city, String street, String house, LatLng coordinates) {
                // 0x1f is 31, all five bits. Example: input without house gives 1 + 2 + 4 + 16 =
                // 23, and 23 & 31 = 23, not 31, so the missing fields are reported against the
                // descriptor; throw null stops construction if that call returns.
                if (31 != (seenFields & 0x1f)) {
                    PluginExceptionsKt.throwMissingFieldException(seenFields, 31, AddressSerializer.descriptor);
                    throw null;
                }
                this.id = id;
                this.city = city;
                this.street = street;
                this.house = house;
                this.coordinates = coordinates;
            }

            /**
             * There is no id parameter; id is fixed at -1.
             */
            public Address(final String city, final String street, final String house, final LatLng coordinates) {
                this.id = -1;
                this.city = city;
                this.street = street;
                this.house = house;
                this.coordinates = coordinates;
            }

            @Override
            public String toString() {
                final StringBuilder sb = new StringBuilder();
                sb.append("Address(id=");
                sb.append(this.id);
                sb.append(", city=");
                sb.append(this.city);
                sb.append(", street=");
                sb.append(this.street);
                sb.append(", house=");
                sb.append(this.house);
                sb.append(", coordinates=");
                sb.append(this.coordinates);
                sb.append(')');
                return sb.toString();
            }

            @Override
            public int hashCode() {
                // Combines all five fields with multiplier 31, in the same order as equals; a null
                // city, street, house or coordinates throws NullPointerException here.
                return (((this.id * 31 + this.city.hashCode()) * 31 + this.street.hashCode()) * 31 + this.house.hashCode()) * 31 + this.coordinates.hashCode();
            }

            @Override
            public boolean equals(final Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof Address)) {
                    return false;
                }
                final Address address = (Address)o;
                // id is compared first, as a plain int, before the null-safe comparisons of the
                // other fields.
                if (this.id != address.id) {
                    return false;
                }
                if (!Intrinsics.areEqual((Object)this.city, (Object)address.city)) {
                    return false;
                }
                if (!Intrinsics.areEqual((Object)this.street, (Object)address.street)) {
                    return false;
                }
                if (!Intrinsics.areEqual((Object)this.house, (Object)address.house)) {
                    return false;
                }
                if (!Intrinsics.areEqual((Object)this.coordinates, (Object)address.coordinates)) {
                    return false;
                }
                return true;
            }
        }

        /**
         * Used by deserialization: bit 0 must be set. Unlike the public constructor, this one does
         * not reject a null list.
         */
        public Success(int seenFields, List addresses) {
            super(0);
            if (1 != (seenFields & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seenFields, 1, SuccessSerializer.descriptor);
                throw null;
            }
            this.addresses = addresses;
        }

        public Success(List<GeocodingResponse.Success.Address> addresses) {
            super();
            // Rejects a null list at construction time.
            Intrinsics.checkNotNull(addresses, "addresses");
            this.addresses = addresses;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Success(addresses=");
            sb.append(this.addresses);
            sb.append(')');
            return sb.toString();
        }

        @Override
        public int hashCode() {
            // Delegates to the list's hashCode, so Success values with equal lists in the same
            // order hash alike, consistent with equals.
            return this.addresses.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Success)) {
                return false;
            }
            if (!Intrinsics.areEqual((Object)this.addresses, (Object)((Success)o).addresses)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Called by the direct constructors of Failure and Success; it does nothing.
     */
    public GeocodingResponse() {
    }

    /**
     * The int argument is ignored; the mask-taking constructors of the variants pass 0.
     */
    public GeocodingResponse(int marker) {
    }

    /**
     * Variant naming a platform. Its only constructor takes a mask, so direct callers must pass
     * one with bit 0 set.
     */
    @Serializable
    public static final class UnsupportedPlatform extends GeocodingResponse
    {
        public final String platform;

        public static final int serialVersion = 0;

        /**
         * Serializer for UnsupportedPlatform, laid out like FailureSerializer with the platform
         * string at index 0.
         */
        public static final class UnsupportedPlatformSerializer implements Subscribable {
            public static final UnsupportedPlatformSerializer INSTANCE = new UnsupportedPlatformSerializer();
            public static final PluginGeneratedSerialDescriptor descriptor;

            @Override
            public final void serialize(Encoder encoder, Object obj) {
                UnsupportedPlatform value = (UnsupportedPlatform) obj;
                Intrinsics.checkNotNull(encoder, "encoder");
                Intrinsics.checkNotNull(value, "value");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                CompositeEncoder output = encoder.beginStructure(serialDesc);
                Intrinsics.checkNotNull(output, "output");
                Intrinsics.checkNotNull(serialDesc, "serialDesc");
                output.encodeStringElement(serialDesc, 0, value.platform);
                output.endStructure(serialDesc);
            }

            @Override
            public final Object deserialize(Decoder decoder) {
                Intrinsics.checkNotNull(decoder, "decoder");
                PluginGeneratedSerialDescriptor serialDesc = descriptor;
                CompositeDecoder input = decoder.beginStructure(serialDesc);
                input.decodeSequentially();
                String platform = null;
                int readFields = 0;
                int it = 1;
                while (it != 0) {
                    int index = input.decodeElementIndex(serialDesc);
                    switch (index) {
                        case -1:
                            it = 0;
                            break;
                        case 0:
                            // Bit 0 below records the platform element; a repeated key overwrites
                            // the earlier value.
                            platform = input.decodeStringElement(serialDesc, 0);
                            readFields |= 1;
                            break;
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(serialDesc);
                // A missing platform leaves readFields at 0, which the constructor rejects.
                return new UnsupportedPlatform(readFields, platform);
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final void reset() {
            }

            @Override
            public final KSerializer<?>[] getChildren() {
                return new KSerializer<?>[] { StringSerializer.INSTANCE };
            }

            static {
                // Element count 1 matches the single addElement call for platform.
                PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.example.geocoder.google.entities.GoogleGeocodingResponse.UnsupportedPlatform", INSTANCE, 1);
                desc.addElement("platform", false);
                descriptor = desc;
            }
        }

        public UnsupportedPlatform(int seenFields, String platform) {
            super(0);
            // Example: a mask of 0 fails the test, and a mask of 1 or 3 passes, since only bit 0
            // is checked.
            if (1 != (seenFields & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seenFields, 1, UnsupportedPlatformSerializer.descriptor);
                throw null;
            }
            this.platform = platform;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("UnsupportedPlatform(platform=");
            sb.append(this.platform);
            sb.append(')');
            return sb.toString();
        }

        @Override
        public int hashCode() {
            // A null platform throws NullPointerException here, while equals handles it.
            return this.platform.hashCode();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof UnsupportedPlatform)) {
                return false;
            }
            if (!Intrinsics.areEqual((Object)this.platform, (Object)((UnsupportedPlatform)o).platform)) {
                return false;
            }
            return true;
        }
    }
}
