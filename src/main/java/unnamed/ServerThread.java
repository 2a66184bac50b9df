/*
 * Keeps a realtime connection up in a loop. Each pass opens a socket, builds the connection and
 * session, starts the reader and sends the login line. It then waits on itself up to 20 s between
 * pings until it is stopped or the link dies. However a pass ends, it closes the connection,
 * clears the link state and tells the app if it is still the app's thread. It then pauses 5 s
 * before the next attempt. stopRunning clears the running flag and interrupts, which cuts the wait
 * or the pause short.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

import telsanix.driver.OsmandApplication;

/**
 * The realtime channel: connects to the dispatch server (TCP, one text line per message), sends
 * the login line, pings every 20 s and reconnects after 5 s when the link is lost. It is also the
 * app's worker thread: a notify or an interrupt wakes it at once to check the link.
 */
public final class ServerThread extends Thread {

    public final OsmandApplication app;
    public final String host;
    public final int port;
    /** The server accepted the login. */
    public volatile boolean connected;
    public volatile Socket channel;
    /** Set at login: the next GPS fix is sent at once and the driver goes online. */
    public volatile boolean firstLocationPending;
    /** The worker's command: the callers that wake the thread clear it; nothing sets one. */
    public volatile String command = "";
    public volatile boolean running = true;

    public ServerThread(OsmandApplication app, String host, int port) {
        super("ServerThread");
        this.app = app;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        while (running) {
            ServerConnection connection = null;
            try {
                Socket socket = new Socket();
                // A failed or slow connect (over 15 s) throws into the catch below, and the pass
                // goes on to the retry pause.
                socket.connect(new InetSocketAddress(host, port), 15000);
                // No line from the server for 60 s means the link is lost.
                socket.setSoTimeout(60000);
                channel = socket;
                connection = new ServerConnection(this, socket);
                // The session is built before the connection starts, because its constructor
                // installs the handler the reader passes lines to.
                app.serverSession = new ServerSession(app, connection);
                app.serverConnection = connection;
                connection.start();
                // Login is the first message on every new socket, so each reconnect logs in again.
                connection.commandSender.send("login:" + loginJson());
                while (running && connection.isAlive()) {
                    try {
                        synchronized (this) {
                            // Returns after 20 s, on a notify or on an interrupt; the liveness
                            // check below runs before any ping.
                            wait(20000);
                        }
                    } catch (InterruptedException woken) {
                        // woken early: a screen sent a command or the link closed
                    }
                    if (!running || !connection.isAlive()) {
                        break;
                    }
                    // A ping is sent after each wake-up that finds the link alive, so at most 20 s
                    // pass between pings.
                    connection.send("ping");
                }
            } catch (Exception e) {
                app.writeLog("realtime channel " + host + ":" + port + " " + e);
            }
            if (connection != null) {
                connection.close();
            }
            channel = null;
            connected = false;
            // Only the app's current connection thread reports the close, so a replaced thread
            // leaves newer state alone; running tells the app whether a reconnect follows.
            if (app.connectionThread == this) {
                app.onChannelClosed(running);
            }
            // After stopRunning the loop skips the pause and ends at the while check.
            if (running) {
                try {
                    sleep(5000);
                } catch (InterruptedException ignored) {
                    // reconnect now
                }
            }
        }
    }

    /** Ends the channel for good: no reconnect. */
    public void stopRunning() {
        // running is cleared before the interrupt, so the woken loop exits instead of
        // reconnecting.
        running = false;
        connected = false;
        ServerConnection connection = app.serverConnection;
        // The owner check closes only a connection this thread created, never one belonging to
        // another thread.
        if (connection != null && connection.owner == this) {
            connection.close();
        }
        interrupt();
    }

    private String loginJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("phone", app.login);
        // The password goes out through hashPassword, not as stored.
        json.put("pass", OsmandApplication.hashPassword(app.password));
        json.put("firmId", app.firmId);
        json.put("id_bort", app.idBort);
        json.put("imei", app.getImei());
        json.put("ver", app.getAppVersion());
        json.put("fbtoken", app.getFbToken());
        json.put("os", "android");
        json.put("forbidden_package", app.getSetting("send_forbidden_package"));
        return json.toString();
    }
}
