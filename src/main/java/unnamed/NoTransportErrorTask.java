package unnamed;

import io.socket.engineio.client.Socket;
import io.socket.engineio.client.EngineIOException;

/**
 * Emits an "error" event with a EngineIOException when no transport can be tried.
 */
public final class NoTransportErrorTask implements Runnable {
   public final Socket engine;

   public NoTransportErrorTask(Socket engine) {
      this.engine = engine;
   }

   @Override
   public void run() {
      this.engine.emit("error", new EngineIOException("No transports available"));
   }
}
