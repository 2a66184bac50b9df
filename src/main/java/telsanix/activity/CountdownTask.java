/*
 * Countdown for taking photos that runs on a Timer thread. Each tick posts a button-label refresh
 * to the worksheet handler until fotoCounter reaches total, then posts the photo-layout hide and
 * cancels the timer.
 */
package telsanix.activity;

import java.util.Timer;
import java.util.TimerTask;

public final class CountdownTask extends TimerTask {
    public final Worksheet worksheet;
    public final int total;
    public final Timer timer;
    public CountdownTask(Worksheet paramWorksheet, int paramInt, Timer paramTimer) {
        worksheet = paramWorksheet;
        total = paramInt;
        timer = paramTimer;
    }

    @Override
    public final void run() {
        if (total-worksheet.fotoCounter>0) {
            worksheet.handler.post(new CountdownLabelUpdater(this));
        }
        else if (total-worksheet.fotoCounter<=0) {
            worksheet.handler.post(new HidePhotoLayoutTask(this));
            timer.cancel();
        }
        // The counter rises on every tick, including the last; with total 3, counts 0 to 2 refresh
        // the label and count 3 hides the layout.
        worksheet.fotoCounter++;
    }
}
