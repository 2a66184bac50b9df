package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UnitBlock extends FunctionBase implements Pair {

   /**
    * Shared instance: invoke rejects null and otherwise ignores its argument.
    */
   public static final UnitBlock INSTANCE = new UnitBlock();


   public UnitBlock() {
      super(1);
   }

   public final Object invoke(Object $this$null) {
      Intrinsics.checkNotNull($this$null, "$this$null");
      return ContextElement.INSTANCE;
   }
}
