/*
 * Ties one realtime login together: the constructor builds this session's message handler and
 * installs it on the connection, so incoming lines reach that handler.
 */
package unnamed;

import telsanix.driver.OsmandApplication;

/** The state of one login on the realtime channel. */
public final class ServerSession {

    public final OsmandApplication app;
    public final ServerConnection connection;
    public final ServerMessageHandler handler;
    /** Set by the service when the GPS fix was lost during this session. */
    public boolean gpsLost;

    public ServerSession(OsmandApplication app, ServerConnection connection) {
        this.app = app;
        this.connection = connection;
        this.handler = new ServerMessageHandler(this);
        // Replaces any handler the connection held before, so the newest session owns its lines.
        connection.messageHandler = handler;
    }
}
