/*
 * A singleton one-argument Kotlin lambda that rejects a null argument and otherwise returns Unit
 * without doing anything.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class UnitBlock extends Lambda implements Function1 {

   public static final UnitBlock INSTANCE = new UnitBlock();


   public UnitBlock() {
      // The 1 passed to Lambda is the function's arity, matching Function1.
      super(1);
   }

   public final Object invoke(Object $this$null) {
      Intrinsics.checkNotNull($this$null, "$this$null");
      return Unit.INSTANCE;
   }
}
