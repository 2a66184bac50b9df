/*
 * Produces short time-based ids written in a 64-character alphabet. When the clock reading
 * repeats, a counter suffix is added. All state is static and shared by every caller.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class UniqueIdGenerator {
   public static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
   public static int base = alphabet.length;
   public static String lastSecond;
   public static int counter = 0;
   /**
    * Maps each alphabet character to its position, for example 'A' to 10.
    */
   public static HashMap indexByChar = new HashMap(base);

   static {
      for (int i = 0; i < base; ++i) {
         indexByChar.put(alphabet[i], i);
      }

   }

   /**
    * The first id for a given millisecond is the bare encoded time, and it resets the counter.
    * Later calls in the same millisecond get counter suffixes from 0 upward.
    */
   public static String nextId() {
      String id = encodeBase((new Date()).getTime());
      if (!id.equals(lastSecond)) {
         counter = 0;
         lastSecond = id;
         return id;
      } else {
         StringBuilder builder = StringUtils.appendAll(new StringBuilder(), id, ".");
         int count = counter++;
         builder.append(encodeBase((long)count));
         return builder.toString();
      }
   }

   /**
    * Digits are prepended, so the most significant digit ends up first. The do-while emits "0" for
    * zero, and 100 encodes as "1a" (1×64 + 36).
    */
   public static String encodeBase(long value) {
      StringBuilder builder = new StringBuilder();

      do {
         builder.insert(0, alphabet[(int)(value % (long)base)]);
         value /= (long)base;
      } while (value > 0L);

      return builder.toString();
   }
}
