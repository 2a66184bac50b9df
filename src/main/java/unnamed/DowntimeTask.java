/*
 * A TimerTask that, on each tick, posts its work to the worksheet's handler, so the views change
 * on that handler's thread. The work refreshes the downtime dialog's elapsed time from
 * AdditionService and its total from the app's current price. Each tick stands alone and returns
 * quietly while the dialog is closed or the service is absent, so the timer can keep firing
 * without effect.
 */
package unnamed;

import android.app.Dialog;
import android.widget.TextView;

import isqd.telsanix.R;

import java.util.TimerTask;

import telsanix.activity.Worksheet;
import telsanix.driver.AdditionService;

/**
 * Every second while the downtime dialog is open: shows how long the downtime runs (with the free
 * allowance while it lasts) and the fare so far.
 */
public final class DowntimeTask extends TimerTask {
    public final Worksheet worksheet;
    /** Free downtime in seconds (setting prostoi_t_free). */
    public final int freeSeconds;

    public DowntimeTask(Worksheet worksheet, int freeSeconds) {
        this.worksheet = worksheet;
        this.freeSeconds = freeSeconds;
    }

    /**
     * Minutes are not wrapped at 60: 125 gives "02:05" and 3725 gives "62:05".
     */
    public static String formatTime(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public final void run() {
        // The timer thread must not touch views, so the update is posted to the handler.
        worksheet.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Dialog dialog = worksheet.downtimeDialog;
                    AdditionService service = worksheet.app.additionService;
                    if (dialog == null || !dialog.isShowing() || service == null) return;
                    // prostoiElapsed is in ms
                    int seconds = service.prostoiElapsed / 1000;
                    TextView downtime = (TextView) dialog.findViewById(R.id.textSummProstoi);
                    // With 300 free seconds, 90 s shows "01:30 / 05:00"; from 300 s on, only the
                    // elapsed time appears.
                    downtime.setText(formatTime(seconds) + (seconds < freeSeconds ? " / " + formatTime(freeSeconds) : ""));
                    TextView total = (TextView) dialog.findViewById(R.id.textSummItogo);
                    // The price is recomputed on every tick, not cached between ticks.
                    total.setText(String.valueOf(worksheet.app.formatPrice(worksheet.app.getCurrentPrice(true, false))));
                } catch (Exception e) {
                    // A failure is logged, and the next tick tries again.
                    worksheet.app.logException(e);
                }
            }
        });
    }
}
