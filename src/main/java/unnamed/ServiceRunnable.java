package unnamed;

import android.app.Dialog;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.driver.AdditionService;

/**
 * Runs on the main thread while a downtime counts without a fix for stopThresholdSec: the downtime
 * dialog, when shown, says that there are no satellites and marks its sums red (showDowntimeTitle
 * puts the plain title back once fixes come again).
 */
public final class ServiceRunnable implements Runnable {
    public final AdditionService service;

    public ServiceRunnable(AdditionService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Dialog dialog = this.service.app.worksheet == null ? null : this.service.app.worksheet.downtimeDialog;
            if (dialog != null && dialog.isShowing()) {
                dialog.setTitle(this.service.app.getLocalizedString(R.string.no_satellites).toUpperCase());
                ((TextView) dialog.findViewById(R.id.textSummProstoi)).setTextColor(-65536);
                ((TextView) dialog.findViewById(R.id.textSummItogo)).setTextColor(-65536);
            }
        } catch (Exception e) {
            this.service.app.logException(e);
        }
    }
}
