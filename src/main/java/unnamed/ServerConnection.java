/*
 * Runs one socket session with the dispatch server on its own thread. run reads UTF-8 lines until
 * end of stream or an error and passes each to messageHandler, while send queues outgoing commands
 * onto a single-thread executor so they leave in call order. However the session ends, close marks
 * it closed, stops the queue and closes the socket, and the owning ServerThread is interrupted.
 * messageHandler must be assigned before start, since run uses it for every line.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import telsanix.driver.OsmandApplication;

/**
 * One open link to the dispatch server: reads its lines and hands each to the message handler;
 * commands are written one per line, in order, from a sender thread.
 */
public final class ServerConnection extends Thread {

    public final ServerThread owner;
    public final OsmandApplication app;
    public final Socket socket;
    public final CommandSender commandSender;
    /**
     * One worker thread keeps commands in the order send was called.
     */
    public final ExecutorService sendQueue = Executors.newSingleThreadExecutor();
    public ServerMessageHandler messageHandler;
    /**
     * volatile, so the reader and sender threads see a close made on another thread.
     */
    public volatile boolean closed;

    public ServerConnection(ServerThread owner, Socket socket) throws IOException {
        super("ServerConnection");
        this.owner = owner;
        this.app = owner.app;
        this.socket = socket;
        // Both directions use UTF-8.
        this.commandSender = new CommandSender(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    }

    @Override
    public void run() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                messageHandler.handle(line);
            }
        } catch (SocketTimeoutException e) {
            app.writeLog("no ping");
        } catch (IOException e) {
            // An exception raised because close() already ran is expected and not logged.
            if (!closed) {
                app.logException(e);
            }
        }
        // Reached on every exit, including a normal end of stream.
        close();
        owner.interrupt();
    }

    /** Queues a command; it goes out on the sender thread. */
    public void send(String command) {
        try {
            // After close, commands are dropped without notice.
            if (!closed) {
                sendQueue.execute(new SendCommandTask(messageHandler, command));
            }
        } catch (Exception e) {
            app.logException(e);
        }
    }

    /** A failed send means the link is gone: it is closed and the channel reconnects. */
    public void reportError(Exception e) {
        app.logException(e);
        close();
        owner.interrupt();
    }

    public void close() {
        // Set first, so the reader's resulting exception is taken as a deliberate close.
        closed = true;
        // No new commands are accepted; ones already queued may still run.
        sendQueue.shutdown();
        try {
            // Closing the socket also unblocks readLine in run.
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Writes one command as one line; a newline inside it goes out as the two characters \n. */
    public static final class CommandSender {
        public final Writer out;

        public CommandSender(Writer out) {
            this.out = out;
        }

        /**
         * synchronized, so commands from different threads never mix inside one line.
         */
        public synchronized void send(String command) throws IOException {
            // A command "a", newline, "b" goes out as the text a\nb followed by one real newline,
            // so the server sees one line.
            out.write(command.replace("\n", "\\n") + "\n");
            out.flush();
        }
    }
}
