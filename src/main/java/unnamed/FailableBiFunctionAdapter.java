/*
 * Adapts a Commons Lang failable two-argument function to java.util.function.BiFunction and
 * chooses the adapter by kind.
 */
package unnamed;

import java.util.function.BiFunction;

import org.apache.commons.lang3.Functions;
import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableBiFunction;

public final class FailableBiFunctionAdapter implements BiFunction {

   public final int kind;
   public final Object function;


   public FailableBiFunctionAdapter(Object function, int kind) {
      this.kind = kind;
      this.function = function;
   }

   public Object apply(Object first, Object second) {
      switch(this.kind) {
      // Kind 0 expects the older Functions.FailableBiFunction, and any other kind expects
      // function.FailableBiFunction; if kind and the function's type don't match, the cast throws
      // ClassCastException.
      case 0:
         return Functions.apply((Functions.FailableBiFunction)this.function, first, second);
      default:
         return Failable.apply((FailableBiFunction)this.function, first, second);
      }
   }
}
