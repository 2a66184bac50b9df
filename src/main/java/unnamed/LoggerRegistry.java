/*
 * Logger factory that hands out one substitute logger per name. All of them share one event queue,
 * and each takes the enabled flag that was current when it was created.
 */
package unnamed;

import org.slf4j.helpers.SubstituteLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.Logger;
import org.slf4j.ILoggerFactory;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class LoggerRegistry implements ILoggerFactory {
   public boolean enabled = false;
   public final HashMap<String, SubstituteLogger> loggers = new HashMap();
   public final LinkedBlockingQueue<SubstituteLoggingEvent> eventQueue = new LinkedBlockingQueue();

   @Override
   public final synchronized Logger getLogger(String name) {
      SubstituteLogger logger = (SubstituteLogger)this.loggers.get(name);
      if (logger == null) {
         logger = new SubstituteLogger(name, this.eventQueue, this.enabled);
         this.loggers.put(name, logger);
      }

      return logger;
   }
}
