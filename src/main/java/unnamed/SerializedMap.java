/*
 * A Java serialization proxy for maps. writeExternal emits a zero flag byte, the entry count, and
 * then each key and value. readExternal checks the flag and count and rebuilds the entries in a
 * MapBuilder. readResolve then returns that map in place of the proxy.
 */
package unnamed;

import kotlin.collections.MapsKt;
import kotlin.collections.builders.MapBuilder;
import kotlin.jvm.internal.Intrinsics;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;
import java.util.Map;

public final class SerializedMap implements Externalizable {

   private static final long serialVersionUID = 0L;
   public Map<?, ?> map;


   public SerializedMap() {
      // Externalizable needs a public no-argument constructor to create the instance before
      // readExternal runs; this empty map is then replaced.
      this(MapsKt.emptyMap());
   }

   public SerializedMap(Map<?, ?> map) {
      Intrinsics.checkNotNull(map, "map");
      this.map = map;
   }

   // Deserialization yields the wrapped map instead of this holder.
   private final Object readResolve() {
      return this.map;
   }

   public final void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      Intrinsics.checkNotNull(input, "input");
      byte flags = input.readByte();
      // Only flag 0 is accepted, which is the value writeExternal always writes.
      if(flags != 0) {
         throw new InvalidObjectException(StringUtils.concat("Unsupported flags value: ", flags));
      } else {
         int size = input.readInt();
         if(size < 0) {
            throw new InvalidObjectException("Illegal size value: " + size + ".");
         } else {
            // The count read from the stream is used as the builder's initial capacity, and it is
            // rejected above when negative.
            MapBuilder builder = new MapBuilder<>(size);

            for(int i = 0; i < size; ++i) {
               // Java evaluates arguments left to right, so the first readObject is the key,
               // matching the key-then-value order of writeExternal.
               builder.put(input.readObject(), input.readObject());
            }

            // The builder is itself a Map; build() is called on it, and the builder is then stored
            // as the result.
            builder.build();
            this.map = builder;
         }
      }
   }

   public final void writeExternal(ObjectOutput output) throws IOException {
      Intrinsics.checkNotNull(output, "output");
      output.writeByte(0);
      // The count goes first, so the reader knows how many key/value pairs to read back.
      output.writeInt(this.map.size());
      Iterator<? extends Map.Entry<?, ?>> iterator = this.map.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<?, ?> entry = iterator.next();
         output.writeObject(entry.getKey());
         output.writeObject(entry.getValue());
      }

   }
}
