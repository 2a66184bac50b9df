/*
 * Base for nodes that a JobSupport holds in its state, either alone as the whole state or inside a
 * list. The job field must be assigned before getJob, toString or removeFromJob runs, since getJob
 * throws while it is unset. A node always reports itself as active and as having no list of its
 * own. removeFromJob detaches it either by swapping the job state back to EMPTY or by unlinking it
 * from the job's list.
 */
package unnamed;

import kotlinx.coroutines.NodeList;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.DebugStringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class JobNode extends ListNode implements DisposableHandle, Incomplete {
   public JobSupport job;

   @Override
   public final String toString() {
      return this.getClass().getSimpleName() + '@' + DebugStringsKt.getHexAddress(this) + "[job@" + DebugStringsKt.getHexAddress(this.getJob()) + ']';
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final NodeList getList() {
      return null;
   }

   @Override
   public final void removeFromJob() {
      // This throws at once if job was never assigned.
      JobSupport job = this.getJob();
      while (true) {
         // The state is read again on each pass, because a failed swap means another thread
         // changed it.
         Object localState = job.getState();
         if (!(localState instanceof JobNode)) {
            // When the job keeps a list, this node sits in that list and is unlinked from it
            // directly; any other state needs no action.
            if (localState instanceof Incomplete && ((Incomplete) localState).getList() != null) {
               this.remove();
            }
            return;
         }
         // Another node is the whole state, so this one is no longer attached and nothing is
         // changed.
         if (localState != this) {
            break;
         }
         AtomicReferenceFieldUpdater stateUpdater = JobSupport.stateUpdater;
         EmptyState emptyState = NoneHandle.EMPTY;
         // Swap this node out of the job state unless another thread changed it first
         boolean replaced;
         while (true) {
            // The state is replaced with EMPTY only while it is still exactly this node.
            if (stateUpdater.compareAndSet(job, localState, emptyState)) {
               replaced = true;
               break;
            }
            // A failed compareAndSet is retried as long as the state has not moved. Once it has
            // moved, the outer loop looks at the new state.
            if (stateUpdater.get(job) != localState) {
               replaced = false;
               break;
            }
         }

         if (replaced) {
            return;
         }
      }
   }

   /**
    * Throws the uninitialized-property exception instead of returning null.
    */
   public final JobSupport getJob() {
      JobSupport job = this.job;
      if (job == null) {
         Intrinsics.throwUninitializedPropertyAccessException("job");
         throw null;
      }
      return job;
   }
}
