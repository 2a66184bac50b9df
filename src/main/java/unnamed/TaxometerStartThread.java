/*
 * Sends the command from a separate thread, so the caller that calls start does not wait while the
 * command goes out.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

/** Starts the fare count without an order: asks the server for the tariff ("01:start_working"), which starts the taximeter. */
public final class TaxometerStartThread extends Thread {

    public final OsmandApplication app;

    public TaxometerStartThread(OsmandApplication app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.sendCommand("01:start_working");
    }
}
