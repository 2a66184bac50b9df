/*
 * Timer task that shows a pre-order countdown on a Worksheet. Each run turns the time since
 * startTime into mm:ss, showing what is left of durationMillis or, once that has passed, the
 * overrun. When the app's pre-order timer conditions hold, it posts a UI update through
 * worksheet.handler. Exceptions go to app.logException, because an uncaught one would stop the
 * java.util.Timer.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import isqd.telsanix.R;

import java.util.TimerTask;

import telsanix.activity.Worksheet;
import telsanix.driver.OsmandApplication;

public final class OrderCountdownTask extends TimerTask {
    public final Worksheet worksheet;
    public final long startTime;
    public final int durationMillis;

    public OrderCountdownTask(Worksheet worksheet, long startTime, int durationMillis) {
        this.worksheet = worksheet;
        this.startTime = startTime;
        this.durationMillis = durationMillis;
    }

    @Override
    public final void run() {
        try {
            String str;
            int elapsed = (int) (System.currentTimeMillis() - this.startTime);
            int elapsedSec = elapsed / 1000;
            int elapsedMin = elapsed / 60000;
            int elapsedSecMin = elapsedSec - (elapsedMin * 60);
            // Compute remaining minutes (based on duration)
            int remainingMin = (this.durationMillis / 60000) - 1 - elapsedMin;
            int remainingSecMin = 60 - elapsedSecMin;
            String minutesStr;
            String secondsStr;
            if (remainingMin >= 0) {
                secondsStr = String.valueOf(remainingSecMin);
                minutesStr = String.valueOf(Math.abs(remainingMin));
            } else {
                secondsStr = String.valueOf(elapsedSecMin);
                minutesStr = String.valueOf(Math.abs(remainingMin) - 1);
            }
            // Pads a single digit to two, so 3 becomes 03.
            if (minutesStr.length() == 0) {
                minutesStr = "00";
            } else if (minutesStr.length() == 1) {
                minutesStr = "0" + minutesStr;
            }
            if (secondsStr.length() == 0) {
                secondsStr = "00";
            } else if (secondsStr.length() == 1) {
                secondsStr = "0" + secondsStr;
            }
            str = minutesStr + ":" + secondsStr;
            worksheet.app.getLocalizedString(R.string.pre_order);
            OsmandApplication osmandApplication = worksheet.app;
            // Posts only while the order timer is enabled, a pre-order is active and allowed, and
            // preOrderId is non-empty.
            if (osmandApplication.orderTimerEnabled && osmandApplication.preOrderActive && osmandApplication.isPreOrderTimerAllowed() && worksheet.app.preOrderId.length() > 0) {
                worksheet.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            OsmandApplication osmandApplication2 = worksheet.app;
                            // Checked again when the post runs, since the pre-order may end in
                            // between; if it has ended, the time views are cleared and hidden.
                            if (osmandApplication2.preOrderActive && !osmandApplication2.preOrderId.equals("")) {
                                worksheet.timeText.setText(str);
                                // A negative remainingMin means the duration has passed, so the
                                // overrun uses color -65536 instead of light blue.
                                if (remainingMin < 0) {
                                    worksheet.timeText.setTextColor(-65536);
                                }else{
                                    worksheet.timeText.setTextColor(Color.parseColor("#b0b0ff")); // Light blue
                                }
                                worksheet.timeLayout.setVisibility(View.VISIBLE);

                                String waitingText = worksheet.app.getLocalizedString(R.string.time_waiting);
                                worksheet.debugText.setText(waitingText);
                            } else {
                                worksheet.timeText.setText("");
                                worksheet.debugText.setText("");
                                worksheet.timeLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            worksheet.app.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            worksheet.app.logException(e);
        }
    }
}
