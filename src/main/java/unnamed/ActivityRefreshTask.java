package unnamed;

import android.app.Dialog;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.driver.AdditionService;

/**
 * Runs on the main thread every downtime second while the GPS receiver is switched off: the
 * downtime dialog, when shown, says "no GPS" and marks its sums red.
 */
public final class ActivityRefreshTask implements Runnable {
    public final AdditionService service;

    public ActivityRefreshTask(AdditionService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Dialog dialog = this.service.app.worksheet == null ? null : this.service.app.worksheet.downtimeDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.setTitle(this.service.app.getLocalizedString(R.string.key_no_gps).toUpperCase());
                ((TextView) dialog.findViewById(R.id.textSummProstoi)).setTextColor(-65536);
                ((TextView) dialog.findViewById(R.id.textSummItogo)).setTextColor(-65536);
            }
        } catch (Exception e) {
            this.service.app.logException(e);
        }
    }
}
