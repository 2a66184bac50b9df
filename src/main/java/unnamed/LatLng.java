/*
 * Serializable latitude and longitude pair with value equality, a hash built from the bit
 * patterns, and a toString that names the ZERO and MOSCOW constants. The nested LatLngSerializer
 * writes latitude as element 0 and longitude as element 1. When reading, it records each element
 * it finds in a bit mask that the mask constructor checks, so input missing either field fails
 * rather than defaulting to zero.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.DoubleSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import kotlin.jvm.internal.Intrinsics;

@Serializable
public final class LatLng {
   /**
    * toString checks against these two constants by equality, so any instance with equal
    * coordinates prints as the constant's name.
    */
   public static final LatLng ZERO = new LatLng(0.0, 0.0);
   public static final LatLng MOSCOW = new LatLng(55.755819, 37.617644);
   public final double latitude;
   public final double longitude;

   // Used by the serializer; bit 0 and bit 1 mark the decoded latitude and longitude
   public LatLng(int seenMask, double latitude, double longitude) {
      // Both low bits must be set. For example, a payload with only latitude gives a mask of 1,
      // and 1 & 3 = 1 differs from 3, so a missing-field exception is thrown that names the absent
      // element.
      if (3 != (seenMask & 3)) {
         PluginExceptionsKt.throwMissingFieldException(seenMask, 3, LatLngSerializer.descriptor);
         throw null;
      }
      this.latitude = latitude;
      this.longitude = longitude;
   }

   @Override
   public final String toString() {
      // The MOSCOW check runs before ZERO, and any other value prints both coordinates through
      // NumberFormats.formatDouble.
      return Intrinsics.areEqual(this, MOSCOW) ? "LatLng.moscow" : (Intrinsics.areEqual(this, ZERO) ? "LatLng.zero" : StringUtils.newBuilder("LatLng(latitude=").append(NumberFormats.formatDouble(this.latitude)).append(",longitude=").append(NumberFormats.formatDouble(this.longitude)).append(')').toString());
   }

   public LatLng(double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof LatLng)) {
         return false;
      } else {
         LatLng other = (LatLng)obj;
         // Each side is boxed and compared with Double.equals, so NaN equals NaN while 0.0 and
         // -0.0 are not equal; this matches hashCode, which also works on bit patterns.
         if (!Intrinsics.areEqual((Double) this.latitude, other.latitude)) {
            return false;
         } else {
            return Intrinsics.areEqual((Double) this.longitude, other.longitude);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each double is folded to an int by XOR-ing the high and low halves of its bits. For ZERO
      // both halves are zero, so the hash is 0 * 31 + 0 = 0.
      long latitudeBits = Double.doubleToLongBits(this.latitude);
      int latitudeHash = (int)(latitudeBits ^ latitudeBits >>> 32);
      long longitudeBits = Double.doubleToLongBits(this.longitude);
      return latitudeHash * 31 + (int)(longitudeBits ^ longitudeBits >>> 32);
   }

   public static final class LatLngSerializer implements IntSubscribable {
      public static final LatLngSerializer INSTANCE;
      public static final PluginGeneratedSerialDescriptor descriptor;

      /**
       * Elements are written in descriptor order, latitude at index 0 and longitude at index 1,
       * inside one structure that must be ended.
       */
      @Override
      public final void serialize(Encoder encoder, Object value) {
         LatLng latLng = (LatLng)value;
         Intrinsics.checkNotNullParameter(encoder, "encoder");
         Intrinsics.checkNotNullParameter(latLng, "value");
         PluginGeneratedSerialDescriptor serialDesc = descriptor;
         CompositeEncoder output = encoder.beginStructure(serialDesc);
         Intrinsics.checkNotNullParameter(output, "output");
         Intrinsics.checkNotNullParameter(serialDesc, "serialDesc");
         output.encodeDoubleElement(serialDesc, 0, latLng.latitude);
         output.encodeDoubleElement(serialDesc, 1, latLng.longitude);
         output.endStructure(serialDesc);
      }

      @Override
      public final Object deserialize(Decoder decoder) {
         Intrinsics.checkNotNullParameter(decoder, "decoder");
         PluginGeneratedSerialDescriptor serialDesc = descriptor;
         CompositeDecoder reader = decoder.beginStructure(serialDesc);
         reader.decodeSequentially();
         boolean reading = true;
         double latitude = 0.0D;
         double longitude = 0.0D;
         int seenMask = 0;

         while(reading) {
            // Indices arrive in any order and the last value for an index wins; the mask only
            // records that the index was seen.
            int index = reader.decodeElementIndex(serialDesc);
            switch(index) {
               // -1 is the decoder's end-of-structure index, which ends the loop.
               case -1:
                  reading = false;
                  break;
               case 0:
                  latitude = reader.decodeDoubleElement(serialDesc, 0);
                  seenMask |= 1;
                  break;
               case 1:
                  longitude = reader.decodeDoubleElement(serialDesc, 1);
                  seenMask |= 2;
                  break;
               // Any index beyond the two declared elements fails the whole decode.
               default:
                  throw new UnknownFieldException(index);
            }
         }

         reader.endStructure(serialDesc);
         // Validation is left to the mask constructor, so a missing field throws only after the
         // structure has been ended.
         return new LatLng(seenMask, latitude, longitude);
      }

      @Override
      public final SerialDescriptor getDescriptor() {
         return descriptor;
      }

      @Override
      public final void initialize() {
      }

      @Override
      public final KSerializer<?>[] getChildren() {
         // One double serializer per element, in the same order as the descriptor.
         return new KSerializer[] { (KSerializer)DoubleSerializer.INSTANCE, (KSerializer)DoubleSerializer.INSTANCE };
      }

      static {
         // The instance exists before the descriptor, because the descriptor is built with a
         // reference to it.
         LatLngSerializer instance = new LatLngSerializer();
         INSTANCE = instance;
         PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.pschsch.core.kotlin.extensions.entities.spatial.LatLng", instance, 2);
         // Both elements are registered as not optional, which is why the mask constructor demands
         // both bits.
         generatedDescriptor.addElement("latitude", false);
         generatedDescriptor.addElement("longitude", false);
         descriptor = generatedDescriptor;
      }
   }
}
