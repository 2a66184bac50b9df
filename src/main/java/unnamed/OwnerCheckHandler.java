/*
 * Guard for a list operation: prepare returns null when the owner's current state is the very
 * object expected (reference equality) and NoneHandle.FAILED otherwise.
 */
package unnamed;

import kotlinx.coroutines.internal.Symbol;

public final class OwnerCheckHandler extends ListNode.ConditionalOp {
   public final JobBase owner;
   public final Object expectedOwner;

   public OwnerCheckHandler(ListNode node, JobBase owner, Object expectedOwner) {
      super(node);
      this.owner = owner;
      this.expectedOwner = expectedOwner;
   }

   @Override
   public Symbol prepare(Object affected) {
      return this.owner.getState() == this.expectedOwner ? null : NoneHandle.FAILED;
   }
}
