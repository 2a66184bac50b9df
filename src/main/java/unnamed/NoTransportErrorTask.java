package unnamed;

/**
 * Emits an "error" event with a TransportException when no transport can be tried.
 */
public final class NoTransportErrorTask implements Runnable {
   public final EngineSocket engine;

   public NoTransportErrorTask(EngineSocket engine) {
      this.engine = engine;
   }

   @Override
   public void run() {
      this.engine.emit("error", new TransportException("No transports available"));
   }
}
