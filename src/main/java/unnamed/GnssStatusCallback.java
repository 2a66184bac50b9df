/*
 * Receives each satellite status update, counts the satellites used in the fix, and reports both
 * the total and that count to AdditionService.
 */
package unnamed;

import android.location.GnssStatus;

import telsanix.driver.AdditionService;

/** Hands the satellite counts of every GNSS status to the service (API 24 and later). */
public final class GnssStatusCallback extends GnssStatus.Callback {
    public final AdditionService service;

    public GnssStatusCallback(AdditionService service) {
        this.service = service;
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        int used = 0;
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) {
                used++;
            }
        }
        // E.g. 12 satellites in view with 7 used in the fix gives onGpsSatellitesFixed(12, 7).
        this.service.onGpsSatellitesFixed(status.getSatelliteCount(), used);
    }
}
