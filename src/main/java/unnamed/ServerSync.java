/*
 * Sends the gettime command when constructed, and only while the app reports a live connection.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

/** After a tariff arrives: asks the server for its time, so the timers count from the server's clock. */
public final class ServerSync {

    public ServerSync(OsmandApplication app) {
        if (app.isConnected()) {
            app.sendCommand("gettime");
        }
    }
}
