/*
 * Tells WorkManager's constraint logic when work that needs a connected network must wait.
 * hasConstraint picks out specs whose required network type is CONNECTED. isConstrained judges
 * each NetworkState from the network tracker given to the superclass.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class NetworkStateRule extends ConstraintController {
   public NetworkStateRule(Context context, TaskExecutor taskExecutor) {
      super(new Trackers(context, taskExecutor).getNetworkStateTracker());
   }

   @Override
   public final boolean isConstrained(Object state) {
      NetworkState networkState = (NetworkState) state;
      boolean constrained = true;
      // From API 26, the network must be both connected and validated to lift the constraint. On
      // older releases a connection alone is enough.
      if (Build.VERSION.SDK_INT >= 26) {
         if (networkState.isConnected() && networkState.isValidated()) {
            constrained = false;
         }
      } else if (networkState.isConnected()) {
         constrained = false;
      }

      return constrained;
   }

   @Override
   public final boolean hasConstraint(WorkSpec workSpec) {
      NetworkType networkType = workSpec.constraints.getRequiredNetworkType();
      return networkType == NetworkType.CONNECTED;
   }
}
