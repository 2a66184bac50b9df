/*
 * When the service's last location fix is older than two seconds, shows a seconds-left countdown
 * in the downtime dialog's title and recolors its two sum fields. Any exception is logged through
 * the app.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.TextView;

import isqd.telsanix.R;

import telsanix.driver.AdditionService;

public final class SatelliteTimeoutUpdater implements Runnable {
    public final AdditionService service;
    
    @Override
    public final void run() {
        try {
            long currTime = SystemClock.elapsedRealtime();
            long timeout = currTime - this.service.lastLocationMillis;
            // no location fix for more than two seconds: show the countdown and mark the sums red
            if (timeout > 2000L) {
                // Whole seconds left: with stopThresholdSec 60 and 5500 ms elapsed, 5500 / 1000
                // truncates to 5 and the title shows 55. Past the threshold, the negative result
                // is replaced by 30.
                timeout = this.service.stopThresholdSec - timeout / 1000L;
                if (timeout < 0L) {
                    timeout = 30L;
                }
                
                String no_satellites = this.service.app.getLocalizedString(R.string.no_satellites);
                String seconds = this.service.app.getLocalizedString(R.string.seconds);
                this.service.app.worksheet.downtimeDialog.setTitle(no_satellites + " (" + String.valueOf(timeout) + ") " + seconds);
                // Within two seconds nothing here runs, so an earlier title and colors stay as
                // they were.
                TextView textRest = (TextView)this.service.app.worksheet.downtimeDialog.findViewById(R.id.textSummProstoi);
                ((TextView)this.service.app.worksheet.downtimeDialog.findViewById(R.id.textSummItogo)).setTextColor(-65536);
                textRest.setTextColor(-65536);
            }
        } catch (Exception e) {
            this.service.app.logException(e);
        }
        
    }
    
    public SatelliteTimeoutUpdater(AdditionService service) {
        this.service = service;
    }
}
