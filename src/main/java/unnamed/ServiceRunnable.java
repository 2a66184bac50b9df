/*
 * Updates the downtime dialog's title and the colour of its sums. It finds the dialog through the
 * worksheet each time it runs, so it always acts on the current one.
 */
package unnamed;

import android.app.Dialog;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.driver.AdditionService;

/**
 * Runs on the main thread while a downtime counts without fixes: the downtime dialog, when shown, takes the
 * warning as its title ("no satellites", or the one given: "no GPS" while the receiver is off) and marks its
 * sums red; showDowntimeTitle puts the plain title back once fixes come again.
 */
public final class ServiceRunnable implements Runnable {
    public final AdditionService service;
    /** The string resource of the warning. */
    public final int titleId;

    public ServiceRunnable(AdditionService service) {
        // The one-argument form uses the no-satellites warning.
        this(service, R.string.no_satellites);
    }

    public ServiceRunnable(AdditionService service, int titleId) {
        this.service = service;
        this.titleId = titleId;
    }

    @Override
    public final void run() {
        try {
            // The worksheet or its dialog may be gone by the time this runs; that, or a hidden
            // dialog, makes the run do nothing.
            Dialog dialog = this.service.app.worksheet == null ? null : this.service.app.worksheet.downtimeDialog;
            if (dialog != null && dialog.isShowing()) {
                // The warning text comes from the app's localized strings, upper-cased.
                dialog.setTitle(this.service.app.getLocalizedString(this.titleId).toUpperCase());
                ((TextView) dialog.findViewById(R.id.textSummProstoi)).setTextColor(-65536);
                ((TextView) dialog.findViewById(R.id.textSummItogo)).setTextColor(-65536);
            }
        } catch (Exception e) {
            // Any failure, such as a view missing from the dialog layout, is logged and the run
            // ends.
            this.service.app.logException(e);
        }
    }
}
