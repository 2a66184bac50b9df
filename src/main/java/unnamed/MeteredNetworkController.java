package unnamed;

import android.content.Context;
import android.os.Build;

public final class MeteredNetworkController extends ConstraintController {
    private static final String TAG = WorkLogger.tagWithPrefix("NetworkMeteredCtrlr");

    public MeteredNetworkController(final Context context, final TaskExecutor taskExecutor) {
        super(((NetworkStateTracker) MessageFactory.create(context, taskExecutor).tracker));
    }

    @Override
    public boolean matches(final WorkSpec workSpec) {
        return workSpec.constraints.networkType == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(final Object value) {
        final NetworkState state = (NetworkState) value;
        // Below API 26 the metered state is not checked: a warning is logged and work is held back
        // only while disconnected.
        if (Build.VERSION.SDK_INT < 26) {
            WorkLogger.get().warning();
            return !state.connected;
        } else {
            // From API 26 work is constrained unless the network is both connected and metered.
            return (!state.connected || !state.metered);
        }
    }
}
