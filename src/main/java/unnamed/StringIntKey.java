/*
 * Immutable key pairing a name with an index, with value equality and a hash. The name must not be
 * null, since equals and hashCode call it directly.
 */
package unnamed;

public final class StringIntKey {
   public final String name;
   public final int index;

   public StringIntKey(String name, int index) {
      this.name = name;
      this.index = index;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof StringIntKey)) {
         return false;
      } else {
         StringIntKey carrier = (StringIntKey)obj;
         // The cheap int comparison runs first and rejects most mismatches before the string is
         // compared.
         if (this.index != carrier.index) {
            return false;
         } else {
            return this.name.equals(carrier.name);
         }
      }
   }

   @Override
   public final int hashCode() {
      // For example, name "a" (hash 97) with index 2 gives 31 * 97 + 2 = 3009.
      return 31 * this.name.hashCode() + this.index;
   }
}
