package unnamed;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class LoggerRegistry implements LoggerFactoryApi {
   public boolean enabled = false;
   public final HashMap<String, QueueLogger> loggers = new HashMap();
   public final LinkedBlockingQueue<LogEvent> eventQueue = new LinkedBlockingQueue();

   @Override
   public final synchronized Logger getLogger(String name) {
      QueueLogger logger = (QueueLogger)this.loggers.get(name);
      if (logger == null) {
         logger = new QueueLogger(name, this.eventQueue, this.enabled);
         this.loggers.put(name, logger);
      }

      return logger;
   }
}
