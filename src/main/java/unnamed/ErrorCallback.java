package unnamed;

import java.util.logging.Level;

import io.socket.emitter.Emitter;

public final class ErrorCallback implements Emitter.Listener {
    public final ErrorLogger owner;

    @Override
    public final void call(Object... args) {
        ErrorLogger logger = owner;
        Exception e = ((Exception) args[0]);
        ErrorLogger.logger.log(Level.FINE, "error", e);
        logger.emit("error", e);
    }

    public ErrorCallback(ErrorLogger owner) {
        this.owner = owner;
    }
}
