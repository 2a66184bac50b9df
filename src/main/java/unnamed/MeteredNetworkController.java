/*
 * WorkManager constraint controller for work that needs a metered network, fed by the network
 * state tracker. hasConstraint selects work specs whose required network type is METERED.
 * isConstrained decides from the current network state whether such work must wait.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class MeteredNetworkController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public MeteredNetworkController(final Context context, final TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(final WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(final Object value) {
        final NetworkState state = (NetworkState) value;
        // Below API 26 the metered flag is not checked, so any connected network meets the
        // constraint. From 26 on, work waits unless the network is both connected and metered.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().warning(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.isConnected();
        } else {
            return (!state.isConnected() || !state.isMetered());
        }
    }
}
