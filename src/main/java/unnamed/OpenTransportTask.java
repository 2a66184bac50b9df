/*
 * Opens an engine socket's first listed transport. An empty list defers a no-transports error to
 * the next event tick. Otherwise the socket is marked OPENING, the transport is created and
 * installed, and a TransportOpenTask for it runs on the event thread.
 */
package unnamed;

public final class OpenTransportTask implements Runnable {
   public final EngineSocket engine;

   @Override
   public void run() {
      if (this.engine.transports.size() == 0) {
         EventThread.nextTick(new NoTransportErrorTask(this.engine));
         return;
      }
      String transportName = (String)this.engine.transports.get(0);
      final EngineSocket engine = this.engine;
       engine.readyState = EngineSocket.ReadyState.OPENING;
         final Transport transport = engine.createTransport(transportName);
          EngineSocket.setTransport(engine, transport);
          EventThread.exec(new TransportOpenTask(transport));
   }

   public OpenTransportTask(EngineSocket engine) {
      this.engine = engine;
   }
}
