/*
 * Maps the tapped row of a list dialog to an action code through codes, runs the matching activity
 * method and then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import telsanix.activity.MapInfoListOrderActivityOSM;

/** The manual car point's menu: code 1 asks the stay time again, code 2 removes the point. */
public final class ItemActionListener implements DialogInterface.OnClickListener {
    public final MapInfoListOrderActivityOSM activity;
    public final Integer[] codes;

    public ItemActionListener(MapInfoListOrderActivityOSM activity, Integer[] codes) {
        this.activity = activity;
        this.codes = codes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // codes is indexed by row position. Codes other than 1 and 2 only close the dialog; for
        // example, codes {2, 1} make row 0 remove the point.
        if (codes[which] == 1) {
            activity.showWaitTimeDialog();
        } else if (codes[which] == 2) {
            activity.clearCurrentPoint();
        }
        dialog.dismiss();
    }
}
