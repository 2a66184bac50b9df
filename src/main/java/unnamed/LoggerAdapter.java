/*
 * Adapter that sends the HTTP client's log messages to an SLF4J logger named after HttpClient,
 * logging each one at info level. Creating it can also run SLF4J-style name-mismatch detection: it
 * walks the current class context to find the class that asked for the logger and reports when
 * that class does not match HttpClient.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;

import io.ktor.client.HttpClient;

public final class LoggerAdapter implements io.ktor.client.plugins.logging.Logger {

   public final Logger logger;

   /**
    * Gets a logger named for HttpClient and, when mismatch detection is on, compares the
    * calling class with it.
    */
   public LoggerAdapter() {
      int initializationState = LoggerFactory.initializationState;
      // The name is the fully qualified HttpClient class name, not the name of the class creating
      // this adapter.
      Logger logger = LoggerFactory.getLogger(HttpClient.class.getName());
      // With detection off, none of the stack inspection below runs.
      if (LoggerFactory.detectLoggerNameMismatch) {
         LoggingUtil.ClassContextReader reader = LoggingUtil.classContextReader;
         Class caller = null;
         // The reader is created lazily and shared through LoggingUtil; after one attempt,
         // successful or not, no further attempt is made.
         if (reader == null) {
            if (LoggingUtil.readerCreationAttempted) {
               reader = null;
            } else {
               reader = null;
               try {
                  reader = new LoggingUtil.ClassContextReader();
               } catch (SecurityException e) {
                  // Without a reader the caller check is skipped
               }
               // A SecurityException leaves null here, and the flag then keeps later instances
               // from retrying.
               LoggingUtil.classContextReader = reader;
               LoggingUtil.readerCreationAttempted = true;
            }
         }
         if (reader != null) {
            // Classes are searched from the start for LoggingUtil.
            Class[] classContext = reader.getClassContext();
            String utilName = LoggingUtil.class.getName();
            int index;
            // The loop stops at the first frame whose class name equals LoggingUtil's.
            for (index = 0; index < classContext.length && !utilName.equals(classContext[index].getName()); index++) {}
            int callerIndex;
            // The caller is taken as two frames past LoggingUtil. If LoggingUtil is absent, or
            // fewer than two frames follow it, the constructor throws IllegalStateException.
            if (index >= classContext.length || (callerIndex = index + 2) >= classContext.length) {
               throw new IllegalStateException("Failed to find org.slf4j.helpers.Util or its caller in the stack; this should not happen");
            }
            caller = classContext[callerIndex];
         }
         // Only a caller that is not HttpClient or one of its supertypes triggers the two report
         // lines.
         if (caller != null && !caller.isAssignableFrom(HttpClient.class)) {
            LoggingUtil.report(String.format("Detected logger name mismatch. Given name: \"%s\"; computed name: \"%s\".",
                    logger.getName(), caller.getName()));
            LoggingUtil.report("See http://www.slf4j.org/codes.html#loggerNameMismatch for an explanation");
         }
      }
      // Fails fast if the factory returned null, so log never has to check.
      Intrinsics.checkNotNull(logger);
      this.logger = logger;
   }

   @Override
   public final void log(String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      this.logger.info(message);
   }
}
