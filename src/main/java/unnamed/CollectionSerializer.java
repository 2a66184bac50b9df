/*
 * A base kotlinx.serialization serializer for collection types. deserialize opens a structure and
 * reads element indexes until the decoder signals the end. It hands each index with a builder to
 * readElement, then turns the builder into the collection with toResult. Subclasses supply the
 * builder, sizes, iteration and per-element reading.
 */
package unnamed;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.KSerializer;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public abstract class CollectionSerializer<Element, Collection, Builder> implements KSerializer<Collection> {

   public final Object decodeCollection(Decoder decoder) {
      Intrinsics.checkNotNull(decoder, "decoder");
      Builder builder = this.createBuilder();
      // Decoded indexes are offset by the builder's starting size, so elements land after anything
      // createBuilder already holds; with startIndex 2, decoded index 0 is passed as 2.
      int startIndex = this.builderSize(builder);
      CompositeDecoder reader = decoder.beginStructure(this.getDescriptor());
      reader.decodeSequentially();

      while(true) {
         int index = reader.decodeElementIndex(this.getDescriptor());
         // -1 is CompositeDecoder.DECODE_DONE, and the structure is ended before the result is
         // built.
         if(index == -1) {
            reader.endStructure(this.getDescriptor());
            return this.toResult(builder);
         }

         // checkIndex is passed as true for every element read in this loop.
         this.readElement(reader, index + startIndex, builder, true);
      }
   }

   public abstract int builderSize(Builder builder);

   public abstract Iterator<Element> collectionIterator(Collection collection);

   public abstract int collectionSize(Collection collection);

   public abstract Builder createBuilder();

   public Collection deserialize(Decoder decoder) {
      Intrinsics.checkNotNull(decoder, "decoder");
      return (Collection) this.decodeCollection(decoder);
   }

   public abstract void readElement(CompositeDecoder reader, int index, Builder builder, boolean checkIndex);

   public abstract Builder toBuilder(Collection collection);

   public abstract Collection toResult(Builder builder);
}
