/*
 * Click listener bound to one index: each click asks the driverActivity to request install
 * permission for that same index.
 */
package unnamed;

import android.view.View;

import telsanix.activity.driverActivity;

public final class DriverActivityClickListener implements View.OnClickListener {
    public final driverActivity activity;
    public final int index;

    public DriverActivityClickListener(driverActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        this.activity.requestInstallPermission(this.index);
    }
}
